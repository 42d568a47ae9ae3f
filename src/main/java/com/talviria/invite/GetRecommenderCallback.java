package com.talviria.invite;

/**
 * @interface GetRecommenderCallback 获取邀请者信息回调
 */
public interface GetRecommenderCallback<RESULT> {
    /** 获取成功 */
    void onSuccess(RESULT result);

    /** 获取失败 */
    void onFailed(RESULT result);
}
