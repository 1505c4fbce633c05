/*
 * Stand-in for Umeng's update dialog listener (com.umeng.update.UmengDialogButtonListener).
 */
package com.umeng.update;

public interface UmengDialogButtonListener {
    /** status: UmengUpdateAgent.UPDATE (5) or UmengUpdateAgent.NOT_NOW (6). */
    void onClick(int status);
}
