/*
 * PatchSDK.patcher: builds a new APK from the installed one and a patch in the bsdiff format.
 *
 * A patch is the 8 bytes "BSDIFF40", three 8-byte numbers (the compressed length of the control
 * block, the compressed length of the diff block, the new file's length), then three bzip2 streams:
 * control, diff and extra. The control block is a list of triples (x, y, z): add x bytes of the diff
 * block to x bytes of the old file, copy y bytes of the extra block, then move z bytes on in the old
 * file. Numbers are 8 bytes, least significant first, with the sign in the top bit of the last.
 * Any failure throws java.io.IOException.
 */
#include <bzlib.h>
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define HEADER_SIZE 32

typedef struct {
	bz_stream strm;
	int ended;
} block_reader;

static long long read_number(const unsigned char *buf)
{
	long long value = buf[7] & 0x7f;
	int i;
	for (i = 6; i >= 0; i--)
		value = value * 256 + buf[i];
	return (buf[7] & 0x80) ? -value : value;
}

static int open_block(block_reader *reader, unsigned char *data, long long length)
{
	memset(reader, 0, sizeof(*reader));
	reader->strm.next_in = (char *)data;
	reader->strm.avail_in = (unsigned int)length;
	return BZ2_bzDecompressInit(&reader->strm, 0, 0) == BZ_OK ? 0 : -1;
}

/* Reads exactly length bytes of the block into out; -1 when the block ends first or is damaged. */
static int read_block(block_reader *reader, unsigned char *out, long long length)
{
	while (length > 0) {
		unsigned int chunk = length > 0x40000000 ? 0x40000000 : (unsigned int)length;
		int ret;
		if (reader->ended)
			return -1;
		reader->strm.next_out = (char *)out;
		reader->strm.avail_out = chunk;
		ret = BZ2_bzDecompress(&reader->strm);
		if (ret == BZ_STREAM_END)
			reader->ended = 1;
		else if (ret != BZ_OK)
			return -1;
		if (reader->strm.avail_out == chunk && ret == BZ_OK && reader->strm.avail_in == 0)
			return -1;
		out += chunk - reader->strm.avail_out;
		length -= chunk - reader->strm.avail_out;
	}
	return 0;
}

static unsigned char *read_file(const char *path, long long *size)
{
	FILE *f = fopen(path, "rb");
	unsigned char *data = NULL;
	long length;
	if (f == NULL)
		return NULL;
	if (fseek(f, 0, SEEK_END) == 0 && (length = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0) {
		data = malloc(length + 1);
		if (data != NULL && fread(data, 1, length, f) != (size_t)length) {
			free(data);
			data = NULL;
		}
		*size = length;
	}
	fclose(f);
	return data;
}

/* Applies the patch; returns NULL on success, else what went wrong. */
static const char *apply_patch(const char *old_path, const char *new_path, const char *patch_path)
{
	long long old_size = 0, patch_size = 0, new_size, ctrl_len, diff_len, old_pos = 0, new_pos = 0;
	unsigned char *old_data = NULL, *patch = NULL, *new_data = NULL;
	block_reader ctrl, diff, extra;
	int opened = 0;
	const char *error = NULL;
	FILE *out;

	if ((patch = read_file(patch_path, &patch_size)) == NULL)
		return "cannot read the patch";
	if (patch_size < HEADER_SIZE || memcmp(patch, "BSDIFF40", 8) != 0) {
		free(patch);
		return "not a bsdiff patch";
	}
	ctrl_len = read_number(patch + 8);
	diff_len = read_number(patch + 16);
	new_size = read_number(patch + 24);
	if (ctrl_len < 0 || diff_len < 0 || new_size < 0 || ctrl_len + diff_len > patch_size - HEADER_SIZE) {
		free(patch);
		return "damaged patch header";
	}
	if ((old_data = read_file(old_path, &old_size)) == NULL) {
		free(patch);
		return "cannot read the source APK";
	}
	if ((new_data = malloc(new_size + 1)) == NULL) {
		error = "out of memory";
		goto done;
	}
	if (open_block(&ctrl, patch + HEADER_SIZE, ctrl_len) != 0)
		goto damaged;
	opened = 1;
	if (open_block(&diff, patch + HEADER_SIZE + ctrl_len, diff_len) != 0)
		goto damaged;
	opened = 2;
	if (open_block(&extra, patch + HEADER_SIZE + ctrl_len + diff_len,
		       patch_size - HEADER_SIZE - ctrl_len - diff_len) != 0)
		goto damaged;
	opened = 3;

	while (new_pos < new_size) {
		unsigned char triple[24];
		long long add, copy, seek, i;
		if (read_block(&ctrl, triple, sizeof(triple)) != 0)
			goto damaged;
		add = read_number(triple);
		copy = read_number(triple + 8);
		seek = read_number(triple + 16);
		if (add < 0 || copy < 0 || add > new_size - new_pos)
			goto damaged;
		if (read_block(&diff, new_data + new_pos, add) != 0)
			goto damaged;
		for (i = 0; i < add; i++)
			if (old_pos + i >= 0 && old_pos + i < old_size)
				new_data[new_pos + i] += old_data[old_pos + i];
		new_pos += add;
		old_pos += add;
		if (copy > new_size - new_pos || read_block(&extra, new_data + new_pos, copy) != 0)
			goto damaged;
		new_pos += copy;
		old_pos += seek;
	}

	out = fopen(new_path, "wb");
	if (out == NULL) {
		error = "cannot write the new APK";
	} else {
		if (fwrite(new_data, 1, new_size, out) != (size_t)new_size)
			error = "cannot write the new APK";
		if (fclose(out) != 0)
			error = "cannot write the new APK";
	}
	goto done;

damaged:
	error = "damaged patch";
done:
	if (opened >= 1)
		BZ2_bzDecompressEnd(&ctrl.strm);
	if (opened >= 2)
		BZ2_bzDecompressEnd(&diff.strm);
	if (opened >= 3)
		BZ2_bzDecompressEnd(&extra.strm);
	free(new_data);
	free(old_data);
	free(patch);
	return error;
}

JNIEXPORT void JNICALL Java_com_norlatix_upgrade_PatchSDK_patcher(JNIEnv *env, jclass cls,
	jstring sourceAPK, jstring newAPK, jstring pathPatch)
{
	const char *old_path, *new_path, *patch_path, *error;

	if (sourceAPK == NULL || newAPK == NULL || pathPatch == NULL) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), "patcher path");
		return;
	}
	old_path = (*env)->GetStringUTFChars(env, sourceAPK, NULL);
	new_path = (*env)->GetStringUTFChars(env, newAPK, NULL);
	patch_path = (*env)->GetStringUTFChars(env, pathPatch, NULL);
	error = apply_patch(old_path, new_path, patch_path);
	(*env)->ReleaseStringUTFChars(env, sourceAPK, old_path);
	(*env)->ReleaseStringUTFChars(env, newAPK, new_path);
	(*env)->ReleaseStringUTFChars(env, pathPatch, patch_path);
	if (error != NULL)
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), error);
}
