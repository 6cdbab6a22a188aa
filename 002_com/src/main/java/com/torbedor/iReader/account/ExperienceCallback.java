/*
 * Reports an experience request's success result, error code, or read-log event.
 */
package com.torbedor.iReader.account;

public interface ExperienceCallback {

    void onExperienceSuccess(AccountExperienceResp exprienceResult);

    void onExperienceError(int code);

    void onExperienceEvent(ExperienceReadLog experienceReadLog);
}
