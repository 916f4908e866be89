/*
 * Callback pair that receives the outcome of a permission check.
 */
package com.solleto.novel.logic.permission;

public interface OnPermissionCheckListener {
    void onGranted();
    void onDenied();
}
