/*
 * Callbacks that VoiceRecordView fires as a press begins, completes, is cancelled or ends too
 * soon. Each passes the recording file path or the duration in milliseconds.
 */
package com.evnevo.parent.chat;

import android.view.View;

public interface VoiceRecordEvent {

	public void onBeforeStartRecordVoice(String voicePath);

	public void onCompleteRecordVoice(String voicePath, long record_time);

	public void onUnPressed(View pressView);

	public void onPressed(View pressView);

	public void onCancelRecord(String voicePath);

	public void onRecordTimeTooShort(long record_time);
}
