/*
 * Adapts the app's UserInfo to the NIM SDK's UserInfoProvider.UserInfo, so the SDK can read an
 * account, a display name and an avatar. The wrapped object is read on every call rather than
 * copied, so later changes to it show through.
 */
package com.pridevio.common;

import android.text.TextUtils;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.pridevio.log.Logger;

public class UserInfo2ImInfo implements UserInfoProvider.UserInfo {
  UserInfo userInfo;
  /**
   * No null check is made here; a null userInfo makes every getter throw NullPointerException.
   */
  public UserInfo2ImInfo(UserInfo userInfo)
  {
      this.userInfo = userInfo;
  }

    @Override
    public String getAccount() {
        return userInfo.account;
    }

    @Override
    public String getName() {
        // This logs the alias on every call, including calls where it is empty.
        Logger.log("--UserInfo2ImInfo--alias=" + userInfo.alias);
        // The name falls back in order from alias to pupilRealName to pupilUsername. For example,
        // an empty alias with a real name set returns the real name. If all three are empty,
        // pupilUsername is returned as is, even when it is null.
        if (!TextUtils.isEmpty(userInfo.alias)) {
            return userInfo.alias;
        } else if (!TextUtils.isEmpty(userInfo.pupilRealName)) {
            return userInfo.pupilRealName;
        } else {
            return userInfo.pupilUsername;
        }
    }

    @Override
    public String getAvatar() {
        return userInfo.pupilHeaderPic;
    }
}
