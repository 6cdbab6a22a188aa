/*
 * Binds the TTS player control bar, a PlayControllerLayout, from a ControlBean. A full bind pushes
 * all bean data and installs the bean's click and seek listeners. A payload bind instead treats
 * each payload as a string key naming one part of the layout to refresh from the bean. Both paths
 * do nothing unless the presenter is attached.
 */
package com.torbedor.iReader.read.TtsNew.holder;

import android.content.Context;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.TtsNew.bean.HolderBean;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.TtsNew.ui.view.PlayControllerLayout;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BasePresenter;

import java.util.List;

public class PlayerControlHolder extends BaseHolder<PlayControllerLayout> {
    public PlayerControlHolder(Context context, BasePresenter presenter) {
        super(new PlayControllerLayout(context), presenter);
    }

    /**
     * With no payloads this falls back to view.bindData alone and, unlike bind, sets no listeners.
     * Every payload must be a String and the bean a ControlBean, or the casts throw. The size
     * check only separates one payload from several; both branches apply each payload in order.
     */
    @Override
    public void bindWithPayloads(HolderBean holderBean, int position, List<Object> payloads) {
        if (presenter != null && presenter.isViewAttached()) {
            if (payloads != null && !payloads.isEmpty()) {
                TTSPlayPage.ControlBean bean = (TTSPlayPage.ControlBean) holderBean;
                if (payloads.size() > 1) {
                    for (Object o : payloads) {
                        String payload = (String) o;
                        updateControl(bean, payload);
                    }
                } else {
                    String payload = (String) payloads.get(0);
                    updateControl(bean, payload);
                }
            } else {
                view.bindData((TTSPlayPage.ControlBean) holderBean);
            }
        }
    }

    /**
     * Keys are fixed strings, and unknown keys are ignored. The two if chains are separate, but a
     * single payload matches at most one branch. For progress with timing enabled, the remaining
     * time is total minus progress: a total of 90000 and progress of 30000 show the converted text
     * for 60000 ms, while zero or less shows the plain timing label.
     */
    private void updateControl(TTSPlayPage.ControlBean bean, String payload) {
        if ("updateDownloadVisible".equals(payload)) {
            view.updateDownloadVisible(bean.downloadVisible);
        } else if ("updatePlayeStatus".equals(payload)) {
            view.updatePlayStatus(bean.playStatus);
        } else if ("updateNextPreButtonStatus".equals(payload)) {
            view.updateNextPreButtonStatus(bean.isHasPreChap, bean.isHasNextChap);
        }
        if ("updateSpeed".equals(payload)) {
            view.updateSpeed(bean.speed);
        } else if ("updateTiming".equals(payload)) {
            view.updateTiming(bean.alarmText);
        } else if ("updateDownloadText".equals(payload)) {
            view.updateDownloadText(bean.downloadText, bean.isHasDownload);
        } else if ("updateSeekEnable".equals(payload)) {
            view.setSeekEnable(bean.isSeekEnable);
        } else if ("updatePlayerVoice".equals(payload)) {
            view.updatePlayerVoice(bean.voiceName);
        } else if ("clearAnim".equals(payload)) {
            view.clearAnim();
        } else if ("updateMeunCount".equals(payload)) {
            view.updateMenuCount(bean.menuCount);
        } else if ("progress".equals(payload)) {
            view.updateProgress(bean.progress, bean.totalDuration);
            if (!TtsPlayerHelper.timingEnabled) return;
            int time = bean.totalDuration - bean.progress;
            if (time <= 0) {
                view.updateTiming(APP.getString(R.string.timing));
            } else {
                view.updateTiming(Util.millisecondsConvertToHMS(time));
            }
        }
    }

    /**
     * Full bind: ignores beans that are not a ControlBean and rewires the play control and seek
     * listeners from the bean on every bind.
     */
    @Override
    public void bind(HolderBean holderBean, int position) {
        super.bind(holderBean, position);
        if (presenter != null && presenter.isViewAttached()) {
            if (holderBean instanceof TTSPlayPage.ControlBean) {
                view.bindData(((TTSPlayPage.ControlBean) holderBean));
                TTSPlayPage.ControlBean bean = (TTSPlayPage.ControlBean) holderBean;
                view.setOnPlayControlClickedListener(bean.onPlayControlClickedListener);
                view.setOnStopTrackingThumbListener(bean.onStopTrackingThumbListener);
            }
        }
    }
}
