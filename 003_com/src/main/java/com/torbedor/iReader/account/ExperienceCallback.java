/*
 * Receives an experience request's success response, failure int, or the reading log store.
 */
package com.torbedor.iReader.account;

public interface ExperienceCallback {

    /** 请求成功 */
    public void onSuccess(AccountExperienceResp experienceResp);
    
    /** 请求失败 */
    public void onFail(int date);

    /** 回传阅读日志存储 */
    public void onLogStore(ExperienceLogStore logStore);
}
