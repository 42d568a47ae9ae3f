package com.talviria.invite;

/**
 * @interface InviteCallback 邀请结果回调
 */
public interface InviteCallback {
    /** 邀请成功 */
    void onSuccess();

    /** 邀请取消 */
    void onCancel();

    /** 邀请失败 */
    void onFailed();
}
