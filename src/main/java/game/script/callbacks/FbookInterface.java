/*
 * Callbacks that deliver a fetched user info string or an error message.
 */
package game.script.callbacks;

public interface FbookInterface {

    interface GetUserInfoCallback {
        /**
         * fb用户信息获取成功 回调
         */
        void onSuccess(String userinfo);

        /**
         * fb用户信息获取失败 回调
         */
        void onFailed(String errmsg);

    }
}
