/*
 * Stand-in for Umeng's share entity (com.umeng.socialize.bean.SocializeEntity): the shared
 * service's descriptor, handed to the listeners when a share completes.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
    public final String mDescriptor;

    public SocializeEntity(String descriptor) {
        mDescriptor = descriptor;
    }
}
