/*
 * Keeps a conference's watched state and delivers each change to typed watchers. WatchableConf
 * holds 27 reflected field handles, and each setter reads the old value through its handle, writes
 * the new one only when it differs, and then posts a matching event through getWatchInfo(). Each
 * field event carries the field's name string, which is also its key in fieldEventClasses, plus
 * the old and new values; the MEMBERS_SET events and the parameterless events carry no field
 * value. ConfWatcher takes every event through one final onEvent, offers it to onAnyEvent first,
 * and then routes it by class to one abstract handler. SimpleConfWatcher fills in all of those
 * handlers as no-ops, and IMHConferenceWatchable gathers the registration methods that
 * WatchableConf forwards to its watch info.
 */
package com.telvilix.mhsdk.conf;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.MHWatcherComposited;
import com.telvilix.mhsdk.watch.NotifiableHelper;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventCollection;
import com.telvilix.mhsdk.watch.WatchEventField;
import com.telvilix.mhsdk.watch.WatchEventFieldBoolean;
import com.telvilix.mhsdk.watch.WatchEventFieldInt;
import com.telvilix.mhsdk.watch.WatchEventFieldLong;
import com.telvilix.mhsdk.watch.WatchEventFieldString;
import com.telvilix.mhsdk.watch.WatchEventSetAdded;
import com.telvilix.mhsdk.watch.WatchEventSetCleared;
import com.telvilix.mhsdk.watch.WatchEventSetRemoved;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

public class MHWatch4Conf {
	// region fields
	static HashMap<String, Class<? extends WatchEventField>> fieldEventClasses = new HashMap<>();

	static {
		// The static block runs once, when MHWatch4Conf is initialized, before any code can read
		// the map. Most keys translate directly into the event class name. Four do not:
		// rostrumUid, myselfLabel, confChildrenList and confMyselfCharacter map to
		// ROSTRUM_CHANGED, CONF_MYSELF_LABEL_CHANGED, CONF_CHILDREN_CHANGE and
		// SAVING_BW_CHARACTER. The "members" name used by MEMBERS_SET has no entry here, because
		// that set has no single-value field.
		fieldEventClasses.put("rostrumUid", ROSTRUM_CHANGED.class);
		fieldEventClasses.put("confNodeUid", CONF_NODE_UID.class);
		fieldEventClasses.put("session", SESSION.class);
		fieldEventClasses.put("memberCountOfLive", MEMBER_COUNT_OF_LIVE.class);
		fieldEventClasses.put("globalMssVersion", GLOBAL_MSS_VERSION.class);
		fieldEventClasses.put("memberCountOfControlTotal", MEMBER_COUNT_OF_CONTROL_TOTAL.class);
		fieldEventClasses.put("audioMix", AUDIO_MIX.class);
		fieldEventClasses.put("opNumber", OP_NUMBER.class);
		fieldEventClasses.put("videoSource", VIDEO_SOURCE.class);
		fieldEventClasses.put("chairmanId", CHAIRMAN_ID.class);
		fieldEventClasses.put("pptShowerId", PPT_SHOWER_ID.class);
		fieldEventClasses.put("takeAttendanceId", TAKE_ATTENDANCE_ID.class);
		fieldEventClasses.put("recordState", RECORD_STATE.class);
		fieldEventClasses.put("pptShowerType", PPT_SHOWER_TYPE.class);
		fieldEventClasses.put("controlMode", CONTROL_MODE.class);
		fieldEventClasses.put("layoutControllerUid", LAYOUT_CONTROLLER_UID.class);
		fieldEventClasses.put("layoutControlPollType", LAYOUT_CONTROL_POLL_TYPE.class);
		fieldEventClasses.put("myselfLabel", CONF_MYSELF_LABEL_CHANGED.class);
		fieldEventClasses.put("isStartLive", IS_START_LIVE.class);
		fieldEventClasses.put("memberCountOfInConf", MEMBER_COUNT_OF_IN_CONF.class);
		fieldEventClasses.put("layoutControlType", LAYOUT_CONTROL_TYPE.class);
		fieldEventClasses.put("layoutControlShowSmallsInPip", LAYOUT_CONTROL_SHOW_SMALLS_IN_PIP.class);
		fieldEventClasses.put("memberCountOfTotal", MEMBER_COUNT_OF_TOTAL.class);
		fieldEventClasses.put("confChildrenList", CONF_CHILDREN_CHANGE.class);
		fieldEventClasses.put("timeoutWarning", TIMEOUT_WARNING.class);
		fieldEventClasses.put("confMyselfCharacter", SAVING_BW_CHARACTER.class);
		fieldEventClasses.put("status", STATUS.class);
	}
	// endregion

	// region inner class
	static class WatchableConf extends MHWatchableObject implements IMHConferenceWatchable {

		/**
		 * WatchableConf is the concrete watchable conference. Each Field handle is looked up once
		 * per instance by name, and every getter and setter afterwards goes through its handle
		 * instead of a plain field access. As instance field initializers, these lookups run after
		 * the MHWatchableObject constructor returns and before any method of this class can use
		 * them. Each name string must match the key for the same field in fieldEventClasses.
		 */
		private final Field chairmanIdField = NotifiableHelper.getField(this, "chairmanId");
		private final Field confNodeUidField = NotifiableHelper.getField(this, "confNodeUid");
		private final Field confMyselfCharacterField = NotifiableHelper.getField(this, "confMyselfCharacter");
		private final Field pptShowerIdField = NotifiableHelper.getField(this, "pptShowerId");
		private final Field pptShowerTypeField = NotifiableHelper.getField(this, "pptShowerType");
		private final Field controlModeField = NotifiableHelper.getField(this, "controlMode");
		private final Field audioMixField = NotifiableHelper.getField(this, "audioMix");
		private final Field takeAttendanceIdField = NotifiableHelper.getField(this, "takeAttendanceId");
		private final Field statusField = NotifiableHelper.getField(this, "status");
		private final Field sessionField = NotifiableHelper.getField(this, "session");
		private final Field memberCountOfInConfField = NotifiableHelper.getField(this, "memberCountOfInConf");
		private final Field memberCountOfTotalField = NotifiableHelper.getField(this, "memberCountOfTotal");
		private final Field memberCountOfControlTotalField = NotifiableHelper.getField(this, "memberCountOfControlTotal");
		private final Field memberCountOfLiveField = NotifiableHelper.getField(this, "memberCountOfLive");
		private final Field confChildrenListField = NotifiableHelper.getField(this, "confChildrenList");
		private final Field myselfLabelField = NotifiableHelper.getField(this, "myselfLabel");
		private final Field timeoutWarningField = NotifiableHelper.getField(this, "timeoutWarning");
		/**
		 * rostrumUid, layoutControllerUid and globalMssVersion are the three fields read and
		 * written as long. timeoutWarning, layoutControlShowSmallsInPip and isStartLive are
		 * handled as boolean. The counters, ids, recordState and the two layout control types are
		 * handled as int.
		 */
		private final Field rostrumUidField = NotifiableHelper.getField(this, "rostrumUid");
		private final Field layoutControllerUidField = NotifiableHelper.getField(this, "layoutControllerUid");
		private final Field layoutControlTypeField = NotifiableHelper.getField(this, "layoutControlType");
		private final Field layoutControlShowSmallsInPipField = NotifiableHelper.getField(this, "layoutControlShowSmallsInPip");
		private final Field layoutControlPollTypeField = NotifiableHelper.getField(this, "layoutControlPollType");
		private final Field globalMssVersionField = NotifiableHelper.getField(this, "globalMssVersion");
		private final Field recordStateField = NotifiableHelper.getField(this, "recordState");
		private final Field isStartLiveField = NotifiableHelper.getField(this, "isStartLive");
		private final Field videoSourceField = NotifiableHelper.getField(this, "videoSource");
		private final Field opNumberField = NotifiableHelper.getField(this, "opNumber");

		/**
		 * Every add*Watcher overload that takes a thread mode and millis delegates to
		 * getWatchInfo().addWatcherWithMode; the overloads without them to addWatcher.
		 */
		@Override
		public void addConfWatcher(ConfWatcher watcher, MHThreadModeEnum mode, long millis) {
			// The ConfWatcher is passed through unchanged together with its thread mode and the
			// millis value, which the interface names callbackThread and throttle.
			getWatchInfo().addWatcherWithMode(watcher, mode, millis);
		}

		/**
		 * This overload takes no mode and no millis, so it leaves the callback thread and timing
		 * to whatever addWatcher applies.
		 */
		@Override
		public void addConfWatcher(ConfWatcher watcher) {
			// The cast is an upcast, since ConfWatcher extends MHSimpleWatcher, so it cannot fail
			// at run time. It only fixes the static type the addWatcher call is bound to.
			getWatchInfo().addWatcher((MHSimpleWatcher) watcher);
		}

		@Override
		public void addConfWatcher(ConfWatcherCombined watcher, MHThreadModeEnum mode, long millis) {
			// The combined variant takes the same route as the simple ConfWatcher above. The
			// compiler still picks this overload and not the ConfWatcher one, because the two
			// parameter classes are unrelated.
			getWatchInfo().addWatcherWithMode(watcher, mode, millis);
		}

		@Override
		public void addConfWatcher(ConfWatcherCombined watcher) {
			// ConfWatcherCombined extends MHWatcherComposited, so this cast is also an upcast. The
			// combined watcher is therefore registered under the composited type, not the
			// simple-watcher type.
			getWatchInfo().addWatcher((MHWatcherComposited) watcher);
		}

		/**
		 * The participant, myself, video stream, QoS status, QoS video, audio stream and QoS audio
		 * pairs below repeat the conference pattern. Simple watchers are cast to MHSimpleWatcher
		 * and combined ones to MHWatcherComposited, and every kind is attached to this same
		 * conference object's watch info.
		 */
		@Override
		public void addParticipantWatcher(com.telvilix.mhsdk.conf.MHWatch4Participant.ParticipantWatcher watcher, MHThreadModeEnum mode, long millis) {
			getWatchInfo().addWatcherWithMode(watcher, mode, millis);
		}

		@Override
		public void addParticipantWatcher(com.telvilix.mhsdk.conf.MHWatch4Participant.ParticipantWatcher watcher) {
			// For watcher types declared in other classes the cast is checked at run time. A
			// watcher that is not an MHSimpleWatcher makes it throw ClassCastException before
			// anything is registered.
			getWatchInfo().addWatcher((MHSimpleWatcher) watcher);
		}

		@Override
		public void addParticipantWatcher(com.telvilix.mhsdk.conf.MHWatch4Participant.ParticipantWatcherCombined watcher, MHThreadModeEnum mode, long millis) {
			getWatchInfo().addWatcherWithMode(watcher, mode, millis);
		}

		@Override
		public void addParticipantWatcher(com.telvilix.mhsdk.conf.MHWatch4Participant.ParticipantWatcherCombined watcher) {
			// As with the simple form, a combined participant watcher that is not an
			// MHWatcherComposited at run time would throw ClassCastException here.
			getWatchInfo().addWatcher((MHWatcherComposited) watcher);
		}

		@Override
		public void addMyselfWatcher(com.telvilix.mhsdk.conf.MHWatch4Myself.MyselfWatcher watcher, MHThreadModeEnum mode, long millis) {
			// Myself watchers are attached to the conference's own watch info, not to a separate
			// object, like every other kind registered in this class.
			getWatchInfo().addWatcherWithMode(watcher, mode, millis);
		}

		@Override
		public void addMyselfWatcher(com.telvilix.mhsdk.conf.MHWatch4Myself.MyselfWatcher watcher) {
			getWatchInfo().addWatcher((MHSimpleWatcher) watcher);
		}

		@Override
		public void addMyselfWatcher(com.telvilix.mhsdk.conf.MHWatch4Myself.MyselfWatcherCombined watcher, MHThreadModeEnum mode, long millis) {
			getWatchInfo().addWatcherWithMode(watcher, mode, millis);
		}

		@Override
		public void addMyselfWatcher(com.telvilix.mhsdk.conf.MHWatch4Myself.MyselfWatcherCombined watcher) {
			getWatchInfo().addWatcher((MHWatcherComposited) watcher);
		}

		@Override
		public void addVideoStreamWatcher(com.telvilix.mhsdk.conf.MHWatch4VideoStream.VideoStreamWatcher watcher, MHThreadModeEnum mode, long millis) {
			// The video stream watcher keeps its mode and millis exactly as given. No default is
			// substituted at this level.
			getWatchInfo().addWatcherWithMode(watcher, mode, millis);
		}

		@Override
		public void addVideoStreamWatcher(com.telvilix.mhsdk.conf.MHWatch4VideoStream.VideoStreamWatcher watcher) {
			getWatchInfo().addWatcher((MHSimpleWatcher) watcher);
		}

		@Override
		public void addVideoStreamWatcher(com.telvilix.mhsdk.conf.MHWatch4VideoStream.VideoStreamWatcherCombined watcher, MHThreadModeEnum mode, long millis) {
			getWatchInfo().addWatcherWithMode(watcher, mode, millis);
		}

		@Override
		public void addVideoStreamWatcher(com.telvilix.mhsdk.conf.MHWatch4VideoStream.VideoStreamWatcherCombined watcher) {
			getWatchInfo().addWatcher((MHWatcherComposited) watcher);
		}

		@Override
		public void addQosStatusWatcher(com.telvilix.mhsdk.conf.MHWatch4QosStatus.QosStatusWatcher watcher, MHThreadModeEnum mode, long millis) {
			// QoS status watchers are registered the same way as every other kind. The four QoS
			// and stream groups differ only in their parameter types.
			getWatchInfo().addWatcherWithMode(watcher, mode, millis);
		}

		@Override
		public void addQosStatusWatcher(com.telvilix.mhsdk.conf.MHWatch4QosStatus.QosStatusWatcher watcher) {
			getWatchInfo().addWatcher((MHSimpleWatcher) watcher);
		}

		@Override
		public void addQosStatusWatcher(com.telvilix.mhsdk.conf.MHWatch4QosStatus.QosStatusWatcherCombined watcher, MHThreadModeEnum mode, long millis) {
			getWatchInfo().addWatcherWithMode(watcher, mode, millis);
		}

		@Override
		public void addQosStatusWatcher(com.telvilix.mhsdk.conf.MHWatch4QosStatus.QosStatusWatcherCombined watcher) {
			getWatchInfo().addWatcher((MHWatcherComposited) watcher);
		}

		@Override
		public void addQosVideoWatcher(com.telvilix.mhsdk.conf.MHWatch4QosVideo.QosVideoWatcher watcher, MHThreadModeEnum mode, long millis) {
			getWatchInfo().addWatcherWithMode(watcher, mode, millis);
		}

		@Override
		public void addQosVideoWatcher(com.telvilix.mhsdk.conf.MHWatch4QosVideo.QosVideoWatcher watcher) {
			getWatchInfo().addWatcher((MHSimpleWatcher) watcher);
		}

		@Override
		public void addQosVideoWatcher(com.telvilix.mhsdk.conf.MHWatch4QosVideo.QosVideoWatcherCombined watcher, MHThreadModeEnum mode, long millis) {
			getWatchInfo().addWatcherWithMode(watcher, mode, millis);
		}

		@Override
		public void addQosVideoWatcher(com.telvilix.mhsdk.conf.MHWatch4QosVideo.QosVideoWatcherCombined watcher) {
			getWatchInfo().addWatcher((MHWatcherComposited) watcher);
		}

		@Override
		public void addAudioStreamWatcher(com.telvilix.mhsdk.conf.MHWatch4AudioStream.AudioStreamWatcher watcher, MHThreadModeEnum mode, long millis) {
			// Audio stream watchers follow the identical mode-and-millis forwarding used by the
			// video stream overloads above.
			getWatchInfo().addWatcherWithMode(watcher, mode, millis);
		}

		@Override
		public void addAudioStreamWatcher(com.telvilix.mhsdk.conf.MHWatch4AudioStream.AudioStreamWatcher watcher) {
			getWatchInfo().addWatcher((MHSimpleWatcher) watcher);
		}

		@Override
		public void addAudioStreamWatcher(com.telvilix.mhsdk.conf.MHWatch4AudioStream.AudioStreamWatcherCombined watcher, MHThreadModeEnum mode, long millis) {
			getWatchInfo().addWatcherWithMode(watcher, mode, millis);
		}

		@Override
		public void addAudioStreamWatcher(com.telvilix.mhsdk.conf.MHWatch4AudioStream.AudioStreamWatcherCombined watcher) {
			getWatchInfo().addWatcher((MHWatcherComposited) watcher);
		}

		@Override
		public void addQosAudioWatcher(com.telvilix.mhsdk.conf.MHWatch4QosAudio.QosAudioWatcher watcher, MHThreadModeEnum mode, long millis) {
			// QoS audio registration mirrors QoS video, and the thread mode is passed through
			// untouched.
			getWatchInfo().addWatcherWithMode(watcher, mode, millis);
		}

		@Override
		public void addQosAudioWatcher(com.telvilix.mhsdk.conf.MHWatch4QosAudio.QosAudioWatcher watcher) {
			getWatchInfo().addWatcher((MHSimpleWatcher) watcher);
		}

		@Override
		public void addQosAudioWatcher(com.telvilix.mhsdk.conf.MHWatch4QosAudio.QosAudioWatcherCombined watcher, MHThreadModeEnum mode, long millis) {
			getWatchInfo().addWatcherWithMode(watcher, mode, millis);
		}

		@Override
		public void addQosAudioWatcher(com.telvilix.mhsdk.conf.MHWatch4QosAudio.QosAudioWatcherCombined watcher) {
			getWatchInfo().addWatcher((MHWatcherComposited) watcher);
		}

		/**
		 * The bound T extends WatchEvent & IUnifiedEvent accepts only event types that also
		 * implement this file's marker interface. Every event class declared below qualifies, but
		 * a bare WatchEvent does not compile. Because the method is protected, subclasses and
		 * package code can post events that no setter here creates, such as the parameterless ones
		 * and the MEMBERS_SET changes.
		 */
		protected <T extends WatchEvent & IUnifiedEvent> void postEvent(@NonNull T event) {
			getWatchInfo().notifyEvent(event);
		}


		/**
		 * Reads the field through its cached handle and unboxes it. The (int) cast on the Object
		 * returned by getValue first casts to Integer, so a null throws NullPointerException and a
		 * value of another type throws ClassCastException. The other int, long and boolean getters
		 * below unbox the same way.
		 */
		public int getChairmanId() {
			return (int) NotifiableHelper.getValue(chairmanIdField, this);
		}

		public void setChairmanId(int value) {
			// Every setter follows the same order. It reads the old value, compares it using
			// ObjectUtil.isEqual, and only on a difference writes the new value and then posts an event
			// carrying old and new. Setting the same value again posts nothing. Because the write
			// happens before the post, a watcher that reads the getter sees the new value.
			int oldValue = getChairmanId();
			// Both ints are boxed for ObjectUtil.isEqual. For example, with chairmanId 0,
			// setChairmanId(7) writes 7 and posts CHAIRMAN_ID(0, 7), and a following
			// setChairmanId(7) finds 7 equal to 7 and stops here.
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(chairmanIdField, this, value);
				// The event is built from the local oldValue captured before the write, so it
				// carries the value that was actually replaced.
				getWatchInfo().notifyEvent(new CHAIRMAN_ID(oldValue, value));
			}
		}


		/**
		 * String getters return the Object from getValue cast to String. A null passes this cast
		 * and is returned as is.
		 */
		public String getConfNodeUid() {
			return (String) NotifiableHelper.getValue(confNodeUidField, this);
		}

		public void setConfNodeUid(String value) {
			String oldValue = getConfNodeUid();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(confNodeUidField, this, value);
				// CONF_NODE_UID is private to MHWatch4Conf, so only code inside this class can
				// build it. Its values are the strings held before and after the write.
				getWatchInfo().notifyEvent(new CONF_NODE_UID(oldValue, value));
			}
		}


		public String getConfMyselfCharacter() {
			return (String) NotifiableHelper.getValue(confMyselfCharacterField, this);
		}

		/**
		 * The event posted here is SAVING_BW_CHARACTER, whose field name is "confMyselfCharacter".
		 * A ConfWatcher therefore sees this change in its onEvent(target, SAVING_BW_CHARACTER)
		 * handler, not in a handler named after the field.
		 */
		public void setConfMyselfCharacter(String value) {
			String oldValue = getConfMyselfCharacter();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(confMyselfCharacterField, this, value);
				getWatchInfo().notifyEvent(new SAVING_BW_CHARACTER(oldValue, value));
			}
		}


		public int getPptShowerId() {
			return (int) NotifiableHelper.getValue(pptShowerIdField, this);
		}

		/**
		 * For example, moving pptShowerId from 2 to 5 writes 5 and posts PPT_SHOWER_ID(2, 5), and
		 * setting 5 again posts nothing.
		 */
		public void setPptShowerId(int value) {
			int oldValue = getPptShowerId();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(pptShowerIdField, this, value);
				getWatchInfo().notifyEvent(new PPT_SHOWER_ID(oldValue, value));
			}
		}


		public String getPptShowerType() {
			return (String) NotifiableHelper.getValue(pptShowerTypeField, this);
		}

		/**
		 * pptShowerType is a String, unlike pptShowerId, and it is compared and posted
		 * independently. Changing both ids and type takes two calls and produces two separate
		 * events.
		 */
		public void setPptShowerType(String value) {
			String oldValue = getPptShowerType();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(pptShowerTypeField, this, value);
				getWatchInfo().notifyEvent(new PPT_SHOWER_TYPE(oldValue, value));
			}
		}


		public String getControlMode() {
			return (String) NotifiableHelper.getValue(controlModeField, this);
		}

		/**
		 * controlMode is kept as a String, so any text is stored without validation. The only
		 * effect of a new value is the CONTROL_MODE event.
		 */
		public void setControlMode(String value) {
			String oldValue = getControlMode();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(controlModeField, this, value);
				getWatchInfo().notifyEvent(new CONTROL_MODE(oldValue, value));
			}
		}


		public String getAudioMix() {
			return (String) NotifiableHelper.getValue(audioMixField, this);
		}

		/**
		 * The AUDIO_MIX event carries the previous and new strings, so a watcher can tell what the
		 * mix changed from as well as what it changed to.
		 */
		public void setAudioMix(String value) {
			String oldValue = getAudioMix();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(audioMixField, this, value);
				getWatchInfo().notifyEvent(new AUDIO_MIX(oldValue, value));
			}
		}


		public int getTakeAttendanceId() {
			return (int) NotifiableHelper.getValue(takeAttendanceIdField, this);
		}

		/**
		 * For example, a takeAttendanceId change from 0 to 12 posts TAKE_ATTENDANCE_ID(0, 12).
		 * This is separate from TAKE_ATTENDANCE_CHANGED, which carries no values and is never
		 * posted by a setter here.
		 */
		public void setTakeAttendanceId(int value) {
			int oldValue = getTakeAttendanceId();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(takeAttendanceIdField, this, value);
				getWatchInfo().notifyEvent(new TAKE_ATTENDANCE_ID(oldValue, value));
			}
		}


		/**
		 * Returns the IMHConference.Status held in the field, cast from Object. A null passes the
		 * cast.
		 */
		public IMHConference.Status getStatus() {
			return (IMHConference.Status) NotifiableHelper.getValue(statusField, this);
		}

		/**
		 * Whether two statuses count as different is decided by ObjectUtil.isEqual. The field is
		 * written before STATUS is posted, so a watcher that calls this object's getStatus sees
		 * the new value.
		 */
		public void setStatus(IMHConference.Status value) {
			IMHConference.Status oldValue = getStatus();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(statusField, this, value);
				getWatchInfo().notifyEvent(new STATUS(oldValue, value));
			}
		}


		public MHISession getSession() {
			return (MHISession) NotifiableHelper.getValue(sessionField, this);
		}

		/**
		 * The SESSION event is typed on MHISession, so both the replaced session and the new one
		 * reach watchers through WatchEventField<MHISession>.
		 */
		public void setSession(MHISession value) {
			MHISession oldValue = getSession();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(sessionField, this, value);
				getWatchInfo().notifyEvent(new SESSION(oldValue, value));
			}
		}


		public int getMemberCountOfInConf() {
			return (int) NotifiableHelper.getValue(memberCountOfInConfField, this);
		}

		/**
		 * For example, from 3 members in the conference to 4, this writes 4 and posts
		 * MEMBER_COUNT_OF_IN_CONF(3, 4). Four separate counters each post their own event, so one
		 * update that moves several counts produces one event per changed counter.
		 */
		public void setMemberCountOfInConf(int value) {
			int oldValue = getMemberCountOfInConf();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(memberCountOfInConfField, this, value);
				getWatchInfo().notifyEvent(new MEMBER_COUNT_OF_IN_CONF(oldValue, value));
			}
		}


		public int getMemberCountOfTotal() {
			return (int) NotifiableHelper.getValue(memberCountOfTotalField, this);
		}

		/**
		 * The total count changes independently of the in-conference count, so setting it to the
		 * same number it already holds posts nothing even if other counts moved.
		 */
		public void setMemberCountOfTotal(int value) {
			int oldValue = getMemberCountOfTotal();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(memberCountOfTotalField, this, value);
				getWatchInfo().notifyEvent(new MEMBER_COUNT_OF_TOTAL(oldValue, value));
			}
		}


		public int getMemberCountOfControlTotal() {
			return (int) NotifiableHelper.getValue(memberCountOfControlTotalField, this);
		}

		/**
		 * The control total posts MEMBER_COUNT_OF_CONTROL_TOTAL only on a real change, like the
		 * other counters.
		 */
		public void setMemberCountOfControlTotal(int value) {
			int oldValue = getMemberCountOfControlTotal();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(memberCountOfControlTotalField, this, value);
				getWatchInfo().notifyEvent(new MEMBER_COUNT_OF_CONTROL_TOTAL(oldValue, value));
			}
		}


		public int getMemberCountOfLive() {
			return (int) NotifiableHelper.getValue(memberCountOfLiveField, this);
		}

		/**
		 * The live count follows the same pattern. Its event class maps from "memberCountOfLive"
		 * in fieldEventClasses.
		 */
		public void setMemberCountOfLive(int value) {
			int oldValue = getMemberCountOfLive();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(memberCountOfLiveField, this, value);
				getWatchInfo().notifyEvent(new MEMBER_COUNT_OF_LIVE(oldValue, value));
			}
		}


		/**
		 * The cast to a parameterized List is unchecked. The element type is not verified at run
		 * time, so a wrong element would fail only where it is used. This class defines no
		 * matching setter, so nothing here posts CONF_CHILDREN_CHANGE.
		 */
		public List<ConfChildrenChangeBean.ConfChildren> getConfChildrenList() {
			return (List<ConfChildrenChangeBean.ConfChildren>) NotifiableHelper.getValue(confChildrenListField, this);
		}


		public MyselfMulticast getMyselfLabel() {
			return (MyselfMulticast) NotifiableHelper.getValue(myselfLabelField, this);
		}

		/**
		 * Posts CONF_MYSELF_LABEL_CHANGED, whose class name does not follow the field name
		 * myselfLabel. Equality of two MyselfMulticast values is left to ObjectUtil.isEqual.
		 */
		public void setMyselfLabel(MyselfMulticast value) {
			MyselfMulticast oldValue = getMyselfLabel();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(myselfLabelField, this, value);
				getWatchInfo().notifyEvent(new CONF_MYSELF_LABEL_CHANGED(oldValue, value));
			}
		}


		/**
		 * The (boolean) cast unboxes a Boolean, so a null field value throws NullPointerException.
		 */
		public boolean isTimeoutWarning() {
			return (boolean) NotifiableHelper.getValue(timeoutWarningField, this);
		}

		/**
		 * For example, false to true posts TIMEOUT_WARNING(false, true), and setting true again
		 * posts nothing. Only flips of the flag reach watchers.
		 */
		public void setTimeoutWarning(boolean value) {
			boolean oldValue = isTimeoutWarning();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(timeoutWarningField, this, value);
				getWatchInfo().notifyEvent(new TIMEOUT_WARNING(oldValue, value));
			}
		}


		/**
		 * The (long) cast unboxes a Long, so a field holding an Integer would throw
		 * ClassCastException rather than widen.
		 */
		public long getRostrumUid() {
			return (long) NotifiableHelper.getValue(rostrumUidField, this);
		}

		public void setRostrumUid(long value) {
			long oldValue = getRostrumUid();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(rostrumUidField, this, value);
				// Posts ROSTRUM_CHANGED under the field name "rostrumUid". A change from 100L to
				// 200L arrives as ROSTRUM_CHANGED(100, 200).
				getWatchInfo().notifyEvent(new ROSTRUM_CHANGED(oldValue, value));
			}
		}


		public long getLayoutControllerUid() {
			return (long) NotifiableHelper.getValue(layoutControllerUidField, this);
		}

		/**
		 * The long layoutControllerUid is compared boxed. For example, 0L to 42L posts
		 * LAYOUT_CONTROLLER_UID(0, 42).
		 */
		public void setLayoutControllerUid(long value) {
			long oldValue = getLayoutControllerUid();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(layoutControllerUidField, this, value);
				getWatchInfo().notifyEvent(new LAYOUT_CONTROLLER_UID(oldValue, value));
			}
		}


		/**
		 * This getter is private, and setLayoutControlType is its only caller in this class, where
		 * it reads the value to compare.
		 */
		private int getLayoutControlType2() {
			return (int) NotifiableHelper.getValue(layoutControlTypeField, this);
		}

		/**
		 * For example, layoutControlType 0 to 1 writes 1 and posts LAYOUT_CONTROL_TYPE(0, 1). That
		 * event class is package-private.
		 */
		public void setLayoutControlType(int value) {
			int oldValue = getLayoutControlType2();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(layoutControlTypeField, this, value);
				getWatchInfo().notifyEvent(new LAYOUT_CONTROL_TYPE(oldValue, value));
			}
		}


		public boolean isLayoutControlShowSmallsInPip() {
			return (boolean) NotifiableHelper.getValue(layoutControlShowSmallsInPipField, this);
		}

		/**
		 * The event is posted only when the flag flips. Repeating the same boolean leaves the
		 * field untouched and posts nothing.
		 */
		public void setLayoutControlShowSmallsInPip(boolean value) {
			boolean oldValue = isLayoutControlShowSmallsInPip();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(layoutControlShowSmallsInPipField, this, value);
				getWatchInfo().notifyEvent(new LAYOUT_CONTROL_SHOW_SMALLS_IN_PIP(oldValue, value));
			}
		}


		/**
		 * This getter is private, and setLayoutControlPollType is its only caller in this class.
		 */
		private int getLayoutControlPollType2() {
			return (int) NotifiableHelper.getValue(layoutControlPollTypeField, this);
		}

		/**
		 * LAYOUT_CONTROL_POLL_TYPE carries the int before and after the change, for example (0,
		 * 2).
		 */
		public void setLayoutControlPollType(int value) {
			int oldValue = getLayoutControlPollType2();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(layoutControlPollTypeField, this, value);
				getWatchInfo().notifyEvent(new LAYOUT_CONTROL_POLL_TYPE(oldValue, value));
			}
		}


		public long getGlobalMssVersion() {
			return (long) NotifiableHelper.getValue(globalMssVersionField, this);
		}

		/**
		 * GLOBAL_MSS_VERSION is a private event class holding two longs. Setting the version it
		 * already holds posts nothing.
		 */
		public void setGlobalMssVersion(long value) {
			long oldValue = getGlobalMssVersion();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(globalMssVersionField, this, value);
				getWatchInfo().notifyEvent(new GLOBAL_MSS_VERSION(oldValue, value));
			}
		}


		public int getRecordState() {
			return (int) NotifiableHelper.getValue(recordStateField, this);
		}

		/**
		 * For example, a recordState of 0 set to 1 posts RECORD_STATE(0, 1).
		 */
		public void setRecordState(int value) {
			int oldValue = getRecordState();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(recordStateField, this, value);
				getWatchInfo().notifyEvent(new RECORD_STATE(oldValue, value));
			}
		}


		public boolean isStartLive() {
			return (boolean) NotifiableHelper.getValue(isStartLiveField, this);
		}

		/**
		 * The setter is named setStartLive, while the field, its getter and the event name all use
		 * isStartLive.
		 */
		public void setStartLive(boolean value) {
			boolean oldValue = isStartLive();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(isStartLiveField, this, value);
				getWatchInfo().notifyEvent(new IS_START_LIVE(oldValue, value));
			}
		}


		public String getVideoSource() {
			return (String) NotifiableHelper.getValue(videoSourceField, this);
		}

		/**
		 * The videoSource string is replaced only when it differs. VIDEO_SOURCE then carries the
		 * previous and new strings.
		 */
		public void setVideoSource(String value) {
			String oldValue = getVideoSource();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(videoSourceField, this, value);
				getWatchInfo().notifyEvent(new VIDEO_SOURCE(oldValue, value));
			}
		}


		public String getOpNumber() {
			return (String) NotifiableHelper.getValue(opNumberField, this);
		}

		/**
		 * opNumber is a String, and OP_NUMBER carries its old and new values under the name
		 * "opNumber".
		 */
		public void setOpNumber(String value) {
			String oldValue = getOpNumber();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(opNumberField, this, value);
				getWatchInfo().notifyEvent(new OP_NUMBER(oldValue, value));
			}
		}

	}

	/**
	 * Abstract watcher for conference events. It overrides MHSimpleWatcher's onEvent, seals it,
	 * and fans each event out to exactly one typed handler, which subclasses implement.
	 */
	public static abstract class ConfWatcher extends MHSimpleWatcher<IMHConference> {
		/**
		 * Being final, this method cannot be overridden, so every event takes the same path:
		 * onAnyEvent first, then the class tests. There are 56 branches, one for every event class
		 * declared in MHWatch4Conf, and each returns after its handler. No listed class extends
		 * another, so the order of the tests does not change which handler runs.
		 */
		@Override
		final public void onEvent(@NonNull IMHConference target, @NonNull WatchEvent event) {
			// A true result from onAnyEvent consumes the event, and no typed handler is called for
			// it.
			if (onAnyEvent(target, event)) {
				return;
			}
			// The cast is what selects the typed overload. Without it, onEvent(target, event)
			// would bind to this same final method and recurse until StackOverflowError. For
			// example, setChairmanId(7) after 0 posts CHAIRMAN_ID(0, 7), which matches here and
			// reaches onEvent(target, CHAIRMAN_ID).
			if (event instanceof CHAIRMAN_ID) {
				onEvent(target, (CHAIRMAN_ID) event);
				return; }
			if (event instanceof CONF_NODE_UID) {
				onEvent(target, (CONF_NODE_UID) event);
				return; }
			if (event instanceof SAVING_BW_CHARACTER) {
				onEvent(target, (SAVING_BW_CHARACTER) event);
				return; }
			if (event instanceof PPT_SHOWER_ID) {
				onEvent(target, (PPT_SHOWER_ID) event);
				return; }
			if (event instanceof PPT_SHOWER_TYPE) {
				onEvent(target, (PPT_SHOWER_TYPE) event);
				return; }
			if (event instanceof CONTROL_MODE) {
				onEvent(target, (CONTROL_MODE) event);
				return; }
			if (event instanceof AUDIO_MIX) {
				onEvent(target, (AUDIO_MIX) event);
				return; }
			if (event instanceof TAKE_ATTENDANCE_ID) {
				onEvent(target, (TAKE_ATTENDANCE_ID) event);
				return; }
			if (event instanceof STATUS) {
				onEvent(target, (STATUS) event);
				return; }
			if (event instanceof SESSION) {
				onEvent(target, (SESSION) event);
				return; }
			// The three set-change events go to overloads named onEvent_MEMBERS_SET, not onEvent,
			// and are told apart by their Added, Removed or Cleared type.
			if (event instanceof MEMBERS_SET.Added) {
				onEvent_MEMBERS_SET(target, (MEMBERS_SET.Added) event);
				return; }
			if (event instanceof MEMBERS_SET.Removed) {
				onEvent_MEMBERS_SET(target, (MEMBERS_SET.Removed) event);
				return; }
			if (event instanceof MEMBERS_SET.Cleared) {
				onEvent_MEMBERS_SET(target, (MEMBERS_SET.Cleared) event);
				return; }
			if (event instanceof MEMBER_COUNT_OF_IN_CONF) {
				onEvent(target, (MEMBER_COUNT_OF_IN_CONF) event);
				return; }
			if (event instanceof MEMBER_COUNT_OF_TOTAL) {
				onEvent(target, (MEMBER_COUNT_OF_TOTAL) event);
				return; }
			if (event instanceof MEMBER_COUNT_OF_CONTROL_TOTAL) {
				onEvent(target, (MEMBER_COUNT_OF_CONTROL_TOTAL) event);
				return; }
			if (event instanceof MEMBER_COUNT_OF_LIVE) {
				onEvent(target, (MEMBER_COUNT_OF_LIVE) event);
				return; }
			if (event instanceof CONF_CHILDREN_CHANGE) {
				onEvent(target, (CONF_CHILDREN_CHANGE) event);
				return; }
			if (event instanceof CONF_MYSELF_LABEL_CHANGED) {
				onEvent(target, (CONF_MYSELF_LABEL_CHANGED) event);
				return; }
			if (event instanceof TIMEOUT_WARNING) {
				onEvent(target, (TIMEOUT_WARNING) event);
				return; }
			if (event instanceof ROSTRUM_CHANGED) {
				onEvent(target, (ROSTRUM_CHANGED) event);
				return; }
			if (event instanceof LAYOUT_CONTROLLER_UID) {
				onEvent(target, (LAYOUT_CONTROLLER_UID) event);
				return; }
			if (event instanceof LAYOUT_CONTROL_TYPE) {
				onEvent(target, (LAYOUT_CONTROL_TYPE) event);
				return; }
			if (event instanceof LAYOUT_CONTROL_SHOW_SMALLS_IN_PIP) {
				onEvent(target, (LAYOUT_CONTROL_SHOW_SMALLS_IN_PIP) event);
				return; }
			if (event instanceof LAYOUT_CONTROL_POLL_TYPE) {
				onEvent(target, (LAYOUT_CONTROL_POLL_TYPE) event);
				return; }
			if (event instanceof GLOBAL_MSS_VERSION) {
				onEvent(target, (GLOBAL_MSS_VERSION) event);
				return; }
			if (event instanceof RECORD_STATE) {
				onEvent(target, (RECORD_STATE) event);
				return; }
			if (event instanceof IS_START_LIVE) {
				onEvent(target, (IS_START_LIVE) event);
				return; }
			if (event instanceof VIDEO_SOURCE) {
				onEvent(target, (VIDEO_SOURCE) event);
				return; }
			if (event instanceof OP_NUMBER) {
				onEvent(target, (OP_NUMBER) event);
				return; }
			// From here on, the events have no value field. Each carries only its name, so a
			// handler learns nothing from the event beyond its type.
			if (event instanceof APPLIED_FLOOR_MEMBERS) {
				onEvent(target, (APPLIED_FLOOR_MEMBERS) event);
				return; }
			if (event instanceof APPLIED_FLOOR_LIST_FOR_EDU) {
				onEvent(target, (APPLIED_FLOOR_LIST_FOR_EDU) event);
				return; }
			if (event instanceof SPEAKING_LIST) {
				onEvent(target, (SPEAKING_LIST) event);
				return; }
			if (event instanceof UNMUTE_LIST) {
				onEvent(target, (UNMUTE_LIST) event);
				return; }
			if (event instanceof CONFERENCE_CONNECTED) {
				onEvent(target, (CONFERENCE_CONNECTED) event);
				return; }
			if (event instanceof CONFERENCE_DISCONNECTED) {
				onEvent(target, (CONFERENCE_DISCONNECTED) event);
				return; }
			if (event instanceof PPT_SHARING_CHANGED) {
				onEvent(target, (PPT_SHARING_CHANGED) event);
				return; }
			if (event instanceof TAKE_ATTENDANCE_CHANGED) {
				onEvent(target, (TAKE_ATTENDANCE_CHANGED) event);
				return; }
			if (event instanceof RELOAD_STREAM_BY_QOS_UP) {
				onEvent(target, (RELOAD_STREAM_BY_QOS_UP) event);
				return; }
			if (event instanceof RELOAD_STREAM_BY_QOS_DOWN) {
				onEvent(target, (RELOAD_STREAM_BY_QOS_DOWN) event);
				return; }
			if (event instanceof CONFERENCE_LIVE_STATE_QR_PUSH) {
				onEvent(target, (CONFERENCE_LIVE_STATE_QR_PUSH) event);
				return; }
			if (event instanceof CONFERENCE_LIVE_STOP) {
				onEvent(target, (CONFERENCE_LIVE_STOP) event);
				return; }
			if (event instanceof CONFERENCE_ALLOW_LOCAL_CONTROL) {
				onEvent(target, (CONFERENCE_ALLOW_LOCAL_CONTROL) event);
				return; }
			if (event instanceof CONTROLLED_LAYOUT_CHANGED) {
				onEvent(target, (CONTROLLED_LAYOUT_CHANGED) event);
				return; }
			if (event instanceof STRICTSYNC_STATE_CHANGED) {
				onEvent(target, (STRICTSYNC_STATE_CHANGED) event);
				return; }
			if (event instanceof CHILD_NODE_RELOAD_STREAM) {
				onEvent(target, (CHILD_NODE_RELOAD_STREAM) event);
				return; }
			if (event instanceof RESERVATION_MEETING_TIME_OUT) {
				onEvent(target, (RESERVATION_MEETING_TIME_OUT) event);
				return; }
			if (event instanceof MEMBER_COUNT_CHANGED) {
				onEvent(target, (MEMBER_COUNT_CHANGED) event);
				return; }
			if (event instanceof RECEIVE_EXAM_MASTER_EXTEND) {
				onEvent(target, (RECEIVE_EXAM_MASTER_EXTEND) event);
				return; }
			if (event instanceof RECEIVE_EXAM_DEVICE_NOTIFY) {
				onEvent(target, (RECEIVE_EXAM_DEVICE_NOTIFY) event);
				return; }
			if (event instanceof RECEIVE_EXAM_MASTER_BROADCAST) {
				onEvent(target, (RECEIVE_EXAM_MASTER_BROADCAST) event);
				return; }
			if (event instanceof RECEIVE_EXAM_STUDENT_ERROR_BROADCAST) {
				onEvent(target, (RECEIVE_EXAM_STUDENT_ERROR_BROADCAST) event);
				return; }
			if (event instanceof RECEIVE_STUDENT_CONFIRM_BROADCAST) {
				onEvent(target, (RECEIVE_STUDENT_CONFIRM_BROADCAST) event);
				return; }
			if (event instanceof RECEIVE_EXAM_RESTORE_BROADCAST) {
				onEvent(target, (RECEIVE_EXAM_RESTORE_BROADCAST) event);
				return; }
			if (event instanceof REQUIRED_LIVE_QR_INFO) {
				onEvent(target, (REQUIRED_LIVE_QR_INFO) event);
				return; }
			// This is the last test. An event whose class is none of these and extends none of
			// them falls out of the method without reaching any handler, and only onAnyEvent ever
			// sees it.
			if (event instanceof CONFERENCE_LIVE_STATE_WEB) {
				onEvent(target, (CONFERENCE_LIVE_STATE_WEB) event);
				return; }
		}
		/**
		 * By default this returns false, so typed dispatch always runs. Override it to see every
		 * event, including ones with no typed branch, and return true to stop the typed handler
		 * from running.
		 */
		public boolean onAnyEvent(@NonNull IMHConference target, @NonNull WatchEvent event) { return false; }
		/**
		 * Each abstract handler must be implemented by a direct subclass. Extending
		 * SimpleConfWatcher instead lets a subclass override only the handlers it needs.
		 */
		public abstract void onEvent(@NonNull IMHConference target, @NonNull CHAIRMAN_ID event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull CONF_NODE_UID event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull SAVING_BW_CHARACTER event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull PPT_SHOWER_ID event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull PPT_SHOWER_TYPE event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull CONTROL_MODE event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull AUDIO_MIX event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull TAKE_ATTENDANCE_ID event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull STATUS event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull SESSION event);
		/**
		 * Added and Removed events each carry one IMHParticipant and an optional Cause. Cleared
		 * carries only the Cause.
		 */
		public abstract void onEvent_MEMBERS_SET(@NonNull IMHConference target, @NonNull MEMBERS_SET.Added event);
		public abstract void onEvent_MEMBERS_SET(@NonNull IMHConference target, @NonNull MEMBERS_SET.Removed event);
		public abstract void onEvent_MEMBERS_SET(@NonNull IMHConference target, @NonNull MEMBERS_SET.Cleared event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull MEMBER_COUNT_OF_IN_CONF event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull MEMBER_COUNT_OF_TOTAL event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull MEMBER_COUNT_OF_CONTROL_TOTAL event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull MEMBER_COUNT_OF_LIVE event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull CONF_CHILDREN_CHANGE event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull CONF_MYSELF_LABEL_CHANGED event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull TIMEOUT_WARNING event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull ROSTRUM_CHANGED event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull LAYOUT_CONTROLLER_UID event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull LAYOUT_CONTROL_TYPE event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull LAYOUT_CONTROL_SHOW_SMALLS_IN_PIP event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull LAYOUT_CONTROL_POLL_TYPE event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull GLOBAL_MSS_VERSION event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull RECORD_STATE event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull IS_START_LIVE event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull VIDEO_SOURCE event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull OP_NUMBER event);
		/**
		 * Handlers for the parameterless events receive only the event type, so any detail has to
		 * be read from target.
		 */
		public abstract void onEvent(@NonNull IMHConference target, @NonNull APPLIED_FLOOR_MEMBERS event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull APPLIED_FLOOR_LIST_FOR_EDU event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull SPEAKING_LIST event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull UNMUTE_LIST event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull CONFERENCE_CONNECTED event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull CONFERENCE_DISCONNECTED event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull PPT_SHARING_CHANGED event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull TAKE_ATTENDANCE_CHANGED event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull RELOAD_STREAM_BY_QOS_UP event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull RELOAD_STREAM_BY_QOS_DOWN event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull CONFERENCE_LIVE_STATE_QR_PUSH event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull CONFERENCE_LIVE_STOP event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull CONFERENCE_ALLOW_LOCAL_CONTROL event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull CONTROLLED_LAYOUT_CHANGED event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull STRICTSYNC_STATE_CHANGED event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull CHILD_NODE_RELOAD_STREAM event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull RESERVATION_MEETING_TIME_OUT event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull MEMBER_COUNT_CHANGED event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull RECEIVE_EXAM_MASTER_EXTEND event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull RECEIVE_EXAM_DEVICE_NOTIFY event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull RECEIVE_EXAM_MASTER_BROADCAST event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull RECEIVE_EXAM_STUDENT_ERROR_BROADCAST event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull RECEIVE_STUDENT_CONFIRM_BROADCAST event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull RECEIVE_EXAM_RESTORE_BROADCAST event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull REQUIRED_LIVE_QR_INFO event);
		public abstract void onEvent(@NonNull IMHConference target, @NonNull CONFERENCE_LIVE_STATE_WEB event);
	}

	/**
	 * Adds no members of its own. It binds MHWatcherComposited to IMHConference, so the
	 * addConfWatcher overloads can accept a combined watcher as a type separate from ConfWatcher.
	 */
	public static abstract class ConfWatcherCombined extends MHWatcherComposited<IMHConference> {
	}

	/**
	 * Concrete, with all 56 handlers as empty bodies, so it can be instantiated directly or
	 * subclassed to override just a few handlers. onAnyEvent keeps its false default.
	 */
	public static class SimpleConfWatcher extends ConfWatcher {
		/**
		 * Each empty body silently drops its event type. An event type a subclass does not
		 * override therefore produces no effect.
		 */
		public void onEvent(@NonNull IMHConference target, @NonNull CHAIRMAN_ID event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull CONF_NODE_UID event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull SAVING_BW_CHARACTER event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull PPT_SHOWER_ID event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull PPT_SHOWER_TYPE event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull CONTROL_MODE event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull AUDIO_MIX event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull TAKE_ATTENDANCE_ID event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull STATUS event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull SESSION event) { }
		public void onEvent_MEMBERS_SET(@NonNull IMHConference target, @NonNull MEMBERS_SET.Added event) { }
		public void onEvent_MEMBERS_SET(@NonNull IMHConference target, @NonNull MEMBERS_SET.Removed event) { }
		public void onEvent_MEMBERS_SET(@NonNull IMHConference target, @NonNull MEMBERS_SET.Cleared event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull MEMBER_COUNT_OF_IN_CONF event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull MEMBER_COUNT_OF_TOTAL event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull MEMBER_COUNT_OF_CONTROL_TOTAL event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull MEMBER_COUNT_OF_LIVE event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull CONF_CHILDREN_CHANGE event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull CONF_MYSELF_LABEL_CHANGED event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull TIMEOUT_WARNING event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull ROSTRUM_CHANGED event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull LAYOUT_CONTROLLER_UID event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull LAYOUT_CONTROL_TYPE event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull LAYOUT_CONTROL_SHOW_SMALLS_IN_PIP event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull LAYOUT_CONTROL_POLL_TYPE event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull GLOBAL_MSS_VERSION event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull RECORD_STATE event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull IS_START_LIVE event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull VIDEO_SOURCE event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull OP_NUMBER event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull APPLIED_FLOOR_MEMBERS event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull APPLIED_FLOOR_LIST_FOR_EDU event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull SPEAKING_LIST event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull UNMUTE_LIST event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull CONFERENCE_CONNECTED event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull CONFERENCE_DISCONNECTED event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull PPT_SHARING_CHANGED event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull TAKE_ATTENDANCE_CHANGED event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull RELOAD_STREAM_BY_QOS_UP event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull RELOAD_STREAM_BY_QOS_DOWN event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull CONFERENCE_LIVE_STATE_QR_PUSH event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull CONFERENCE_LIVE_STOP event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull CONFERENCE_ALLOW_LOCAL_CONTROL event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull CONTROLLED_LAYOUT_CHANGED event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull STRICTSYNC_STATE_CHANGED event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull CHILD_NODE_RELOAD_STREAM event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull RESERVATION_MEETING_TIME_OUT event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull MEMBER_COUNT_CHANGED event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull RECEIVE_EXAM_MASTER_EXTEND event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull RECEIVE_EXAM_DEVICE_NOTIFY event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull RECEIVE_EXAM_MASTER_BROADCAST event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull RECEIVE_EXAM_STUDENT_ERROR_BROADCAST event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull RECEIVE_STUDENT_CONFIRM_BROADCAST event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull RECEIVE_EXAM_RESTORE_BROADCAST event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull REQUIRED_LIVE_QR_INFO event) { }
		public void onEvent(@NonNull IMHConference target, @NonNull CONFERENCE_LIVE_STATE_WEB event) { }
	}
	// endregion

	// region events
	interface IUnifiedEvent {}


	private static class CONF_NODE_UID extends WatchEventFieldString implements IUnifiedEvent {
		@Keep public CONF_NODE_UID(String oldValue, String newValue) { super("confNodeUid", oldValue, newValue); }
	}

	/**
	 * SESSION is generic on MHISession instead of using one of the typed field bases, because its
	 * value is an object, not a primitive or String.
	 */
	public static class SESSION extends WatchEventField<MHISession> implements IUnifiedEvent {
		@Keep public SESSION(MHISession oldValue, MHISession newValue) { super("session", oldValue, newValue); }
	}

	/**
	 * Groups the three change events for the participant set. All three use the name "members",
	 * and the constructors without a cause pass null for it.
	 */
	public static class MEMBERS_SET {
		/**
		 * Reports one participant added. The two constructors differ only in whether a
		 * WatchEventCollection.Cause is attached.
		 */
		public static class Added extends WatchEventSetAdded<IMHParticipant> implements IUnifiedEvent {
			@Keep public Added(IMHParticipant value) { super("members", value, null); }
			@Keep public Added(IMHParticipant value, WatchEventCollection.Cause cause) { super("members", value, cause); }
		}
		/**
		 * Reports one participant removed, with a Cause that is null when the one-argument
		 * constructor is used.
		 */
		public static class Removed extends WatchEventSetRemoved<IMHParticipant> implements IUnifiedEvent {
			@Keep public Removed(IMHParticipant value) { super("members", value, null); }
			@Keep public Removed(IMHParticipant value, WatchEventCollection.Cause cause) { super("members", value, cause); }
		}
		/**
		 * Reports the whole set emptied at once. It names no participant, only an optional Cause.
		 */
		public static class Cleared extends WatchEventSetCleared implements IUnifiedEvent {
			@Keep public Cleared() { super("members", null); }
			@Keep public Cleared(WatchEventCollection.Cause cause) { super("members", cause); }
		}
	}

	/**
	 * The four member count events all extend WatchEventFieldInt, so each carries an int before
	 * and an int after.
	 */
	public static class MEMBER_COUNT_OF_LIVE extends WatchEventFieldInt implements IUnifiedEvent {
		@Keep public MEMBER_COUNT_OF_LIVE(int oldValue, int newValue) { super("memberCountOfLive", oldValue, newValue); }
	}

	public static class MEMBER_COUNT_OF_CONTROL_TOTAL extends WatchEventFieldInt implements IUnifiedEvent {
		@Keep public MEMBER_COUNT_OF_CONTROL_TOTAL(int oldValue, int newValue) { super("memberCountOfControlTotal", oldValue, newValue); }
	}

	public static class MEMBER_COUNT_OF_TOTAL extends WatchEventFieldInt implements IUnifiedEvent {
		@Keep public MEMBER_COUNT_OF_TOTAL(int oldValue, int newValue) { super("memberCountOfTotal", oldValue, newValue); }
	}

	public static class MEMBER_COUNT_OF_IN_CONF extends WatchEventFieldInt implements IUnifiedEvent {
		@Keep public MEMBER_COUNT_OF_IN_CONF(int oldValue, int newValue) { super("memberCountOfInConf", oldValue, newValue); }
	}

	/**
	 * Carries the replaced and new children lists under "confChildrenList". The lists are passed
	 * through as given.
	 */
	public static class CONF_CHILDREN_CHANGE extends WatchEventField<List<ConfChildrenChangeBean.ConfChildren>> implements IUnifiedEvent {
		@Keep public CONF_CHILDREN_CHANGE(List<ConfChildrenChangeBean.ConfChildren> oldValue, List<ConfChildrenChangeBean.ConfChildren> newValue) { super("confChildrenList", oldValue, newValue); }
	}

	public static class CONF_MYSELF_LABEL_CHANGED extends WatchEventField<MyselfMulticast> implements IUnifiedEvent {
		@Keep public CONF_MYSELF_LABEL_CHANGED(MyselfMulticast oldValue, MyselfMulticast newValue) { super("myselfLabel", oldValue, newValue); }
	}

	public static class TIMEOUT_WARNING extends WatchEventFieldBoolean implements IUnifiedEvent {
		@Keep public TIMEOUT_WARNING(boolean oldValue, boolean newValue) { super("timeoutWarning", oldValue, newValue); }
	}

	/**
	 * Named after the rostrum, but the value it carries is the long stored in the rostrumUid
	 * field.
	 */
	public static class ROSTRUM_CHANGED extends WatchEventFieldLong implements IUnifiedEvent {
		@Keep public ROSTRUM_CHANGED(long oldValue, long newValue) { super("rostrumUid", oldValue, newValue); }
	}

	public static class LAYOUT_CONTROLLER_UID extends WatchEventFieldLong implements IUnifiedEvent {
		@Keep public LAYOUT_CONTROLLER_UID(long oldValue, long newValue) { super("layoutControllerUid", oldValue, newValue); }
	}

	/**
	 * LAYOUT_CONTROL_TYPE, LAYOUT_CONTROL_SHOW_SMALLS_IN_PIP and LAYOUT_CONTROL_POLL_TYPE are
	 * package-private. Only code in this package can construct them.
	 */
	static class LAYOUT_CONTROL_TYPE extends WatchEventFieldInt implements IUnifiedEvent {
		@Keep public LAYOUT_CONTROL_TYPE(int oldValue, int newValue) { super("layoutControlType", oldValue, newValue); }
	}

	static class LAYOUT_CONTROL_SHOW_SMALLS_IN_PIP extends WatchEventFieldBoolean implements IUnifiedEvent {
		@Keep public LAYOUT_CONTROL_SHOW_SMALLS_IN_PIP(boolean oldValue, boolean newValue) { super("layoutControlShowSmallsInPip", oldValue, newValue); }
	}

	static class LAYOUT_CONTROL_POLL_TYPE extends WatchEventFieldInt implements IUnifiedEvent {
		@Keep public LAYOUT_CONTROL_POLL_TYPE(int oldValue, int newValue) { super("layoutControlPollType", oldValue, newValue); }
	}

	/**
	 * GLOBAL_MSS_VERSION is private, like CONF_NODE_UID, so only code inside MHWatch4Conf can
	 * create it.
	 */
	private static class GLOBAL_MSS_VERSION extends WatchEventFieldLong implements IUnifiedEvent {
		@Keep public GLOBAL_MSS_VERSION(long oldValue, long newValue) { super("globalMssVersion", oldValue, newValue); }
	}

	public static class RECORD_STATE extends WatchEventFieldInt implements IUnifiedEvent {
		@Keep public RECORD_STATE(int oldValue, int newValue) { super("recordState", oldValue, newValue); }
	}

	public static class IS_START_LIVE extends WatchEventFieldBoolean implements IUnifiedEvent {
		@Keep public IS_START_LIVE(boolean oldValue, boolean newValue) { super("isStartLive", oldValue, newValue); }
	}

	public static class VIDEO_SOURCE extends WatchEventFieldString implements IUnifiedEvent {
		@Keep public VIDEO_SOURCE(String oldValue, String newValue) { super("videoSource", oldValue, newValue); }
	}

	public static class OP_NUMBER extends WatchEventFieldString implements IUnifiedEvent {
		@Keep public OP_NUMBER(String oldValue, String newValue) { super("opNumber", oldValue, newValue); }
	}

	/**
	 * Each parameterless event passes its own class name as its name string, for example
	 * "APPLIED_FLOOR_MEMBERS". None has a field or a setter here.
	 */
	public static class APPLIED_FLOOR_MEMBERS extends WatchEvent implements IUnifiedEvent { @Keep public APPLIED_FLOOR_MEMBERS() { super("APPLIED_FLOOR_MEMBERS"); } }
	public static class APPLIED_FLOOR_LIST_FOR_EDU extends WatchEvent implements IUnifiedEvent { @Keep public APPLIED_FLOOR_LIST_FOR_EDU() { super("APPLIED_FLOOR_LIST_FOR_EDU"); } }
	public static class SPEAKING_LIST extends WatchEvent implements IUnifiedEvent { @Keep public SPEAKING_LIST() { super("SPEAKING_LIST"); } }
	public static class UNMUTE_LIST extends WatchEvent implements IUnifiedEvent { @Keep public UNMUTE_LIST() { super("UNMUTE_LIST"); } }
	public static class CONFERENCE_CONNECTED extends WatchEvent implements IUnifiedEvent { @Keep public CONFERENCE_CONNECTED() { super("CONFERENCE_CONNECTED"); } }
	public static class CONFERENCE_DISCONNECTED extends WatchEvent implements IUnifiedEvent { @Keep public CONFERENCE_DISCONNECTED() { super("CONFERENCE_DISCONNECTED"); } }
	public static class PPT_SHARING_CHANGED extends WatchEvent implements IUnifiedEvent { @Keep public PPT_SHARING_CHANGED() { super("PPT_SHARING_CHANGED"); } }
	public static class TAKE_ATTENDANCE_CHANGED extends WatchEvent implements IUnifiedEvent { @Keep public TAKE_ATTENDANCE_CHANGED() { super("TAKE_ATTENDANCE_CHANGED"); } }
	public static class RELOAD_STREAM_BY_QOS_UP extends WatchEvent implements IUnifiedEvent { @Keep public RELOAD_STREAM_BY_QOS_UP() { super("RELOAD_STREAM_BY_QOS_UP"); } }
	public static class RELOAD_STREAM_BY_QOS_DOWN extends WatchEvent implements IUnifiedEvent { @Keep public RELOAD_STREAM_BY_QOS_DOWN() { super("RELOAD_STREAM_BY_QOS_DOWN"); } }
	public static class CONFERENCE_LIVE_STATE_QR_PUSH extends WatchEvent implements IUnifiedEvent { @Keep public CONFERENCE_LIVE_STATE_QR_PUSH() { super("CONFERENCE_LIVE_STATE_QR_PUSH"); } }
	public static class CONFERENCE_LIVE_STOP extends WatchEvent implements IUnifiedEvent { @Keep public CONFERENCE_LIVE_STOP() { super("CONFERENCE_LIVE_STOP"); } }
	public static class CONFERENCE_ALLOW_LOCAL_CONTROL extends WatchEvent implements IUnifiedEvent { @Keep public CONFERENCE_ALLOW_LOCAL_CONTROL() { super("CONFERENCE_ALLOW_LOCAL_CONTROL"); } }
	public static class CONTROLLED_LAYOUT_CHANGED extends WatchEvent implements IUnifiedEvent { @Keep public CONTROLLED_LAYOUT_CHANGED() { super("CONTROLLED_LAYOUT_CHANGED"); } }
	public static class STRICTSYNC_STATE_CHANGED extends WatchEvent implements IUnifiedEvent { @Keep public STRICTSYNC_STATE_CHANGED() { super("STRICTSYNC_STATE_CHANGED"); } }
	public static class CHILD_NODE_RELOAD_STREAM extends WatchEvent implements IUnifiedEvent { @Keep public CHILD_NODE_RELOAD_STREAM() { super("CHILD_NODE_RELOAD_STREAM"); } }
	public static class RESERVATION_MEETING_TIME_OUT extends WatchEvent implements IUnifiedEvent { @Keep public RESERVATION_MEETING_TIME_OUT() { super("RESERVATION_MEETING_TIME_OUT"); } }
	/**
	 * MEMBER_COUNT_CHANGED carries no numbers, unlike the four MEMBER_COUNT_OF_* field events,
	 * which carry before and after values.
	 */
	public static class MEMBER_COUNT_CHANGED extends WatchEvent implements IUnifiedEvent { @Keep public MEMBER_COUNT_CHANGED() { super("MEMBER_COUNT_CHANGED"); } }
	public static class RECEIVE_EXAM_MASTER_EXTEND extends WatchEvent implements IUnifiedEvent { @Keep public RECEIVE_EXAM_MASTER_EXTEND() { super("RECEIVE_EXAM_MASTER_EXTEND"); } }
	public static class RECEIVE_EXAM_DEVICE_NOTIFY extends WatchEvent implements IUnifiedEvent { @Keep public RECEIVE_EXAM_DEVICE_NOTIFY() { super("RECEIVE_EXAM_DEVICE_NOTIFY"); } }
	public static class RECEIVE_EXAM_MASTER_BROADCAST extends WatchEvent implements IUnifiedEvent { @Keep public RECEIVE_EXAM_MASTER_BROADCAST() { super("RECEIVE_EXAM_MASTER_BROADCAST"); } }
	public static class RECEIVE_EXAM_STUDENT_ERROR_BROADCAST extends WatchEvent implements IUnifiedEvent { @Keep public RECEIVE_EXAM_STUDENT_ERROR_BROADCAST() { super("RECEIVE_EXAM_STUDENT_ERROR_BROADCAST"); } }
	public static class RECEIVE_STUDENT_CONFIRM_BROADCAST extends WatchEvent implements IUnifiedEvent { @Keep public RECEIVE_STUDENT_CONFIRM_BROADCAST() { super("RECEIVE_STUDENT_CONFIRM_BROADCAST"); } }
	public static class RECEIVE_EXAM_RESTORE_BROADCAST extends WatchEvent implements IUnifiedEvent { @Keep public RECEIVE_EXAM_RESTORE_BROADCAST() { super("RECEIVE_EXAM_RESTORE_BROADCAST"); } }
	public static class REQUIRED_LIVE_QR_INFO extends WatchEvent implements IUnifiedEvent { @Keep public REQUIRED_LIVE_QR_INFO() { super("REQUIRED_LIVE_QR_INFO"); } }
	public static class CONFERENCE_LIVE_STATE_WEB extends WatchEvent implements IUnifiedEvent { @Keep public CONFERENCE_LIVE_STATE_WEB() { super("CONFERENCE_LIVE_STATE_WEB"); } }

	/**
	 * STATUS holds the IMHConference.Status before and after the change, posted by setStatus under
	 * the name "status".
	 */
	public static class STATUS extends WatchEventField<IMHConference.Status> implements IUnifiedEvent {
		@Keep public STATUS(IMHConference.Status oldValue, IMHConference.Status newValue) { super("status", oldValue, newValue); }
	}

	public static class TAKE_ATTENDANCE_ID extends WatchEventFieldInt implements IUnifiedEvent {
		@Keep public TAKE_ATTENDANCE_ID(int oldValue, int newValue) { super("takeAttendanceId", oldValue, newValue); }
	}

	/**
	 * Built by setChairmanId with the ints before and after the write, under the name
	 * "chairmanId".
	 */
	public static class CHAIRMAN_ID extends WatchEventFieldInt implements IUnifiedEvent {
		@Keep public CHAIRMAN_ID(int oldValue, int newValue) { super("chairmanId", oldValue, newValue); }
	}

	/**
	 * The class name SAVING_BW_CHARACTER does not follow its field name, "confMyselfCharacter". It
	 * must match the fieldEventClasses key to stay consistent.
	 */
	public static class SAVING_BW_CHARACTER extends WatchEventFieldString implements IUnifiedEvent {
		@Keep public SAVING_BW_CHARACTER(String oldValue, String newValue) { super("confMyselfCharacter", oldValue, newValue); }
	}

	/**
	 * AUDIO_MIX, PPT_SHOWER_TYPE and CONTROL_MODE are all String field events built only by their
	 * matching setters.
	 */
	public static class AUDIO_MIX extends WatchEventFieldString implements IUnifiedEvent {
		@Keep public AUDIO_MIX(String oldValue, String newValue) { super("audioMix", oldValue, newValue); }
	}

	public static class PPT_SHOWER_ID extends WatchEventFieldInt implements IUnifiedEvent {
		@Keep public PPT_SHOWER_ID(int oldValue, int newValue) { super("pptShowerId", oldValue, newValue); }
	}

	public static class PPT_SHOWER_TYPE extends WatchEventFieldString implements IUnifiedEvent {
		@Keep public PPT_SHOWER_TYPE(String oldValue, String newValue) { super("pptShowerType", oldValue, newValue); }
	}

	public static class CONTROL_MODE extends WatchEventFieldString implements IUnifiedEvent {
		@Keep public CONTROL_MODE(String oldValue, String newValue) { super("controlMode", oldValue, newValue); }
	}
	// endregion

	// region interfaces

	/**
	 * 此接口用于添加Conf的watcher
	 */
	public interface IMHConferenceWatchable extends
		com.telvilix.mhsdk.conf.MHWatch4Myself.IMHMyselfWatchable,
		com.telvilix.mhsdk.conf.MHWatch4Participant.IMHParticipantWatchable,
		com.telvilix.mhsdk.conf.MHWatch4QosAudio.IMHQosStatusAudioWatchable,
		com.telvilix.mhsdk.conf.MHWatch4QosStatus.IMHQosStatusWatchable,
		com.telvilix.mhsdk.conf.MHWatch4QosVideo.IMHQosStatusVideoWatchable,
		com.telvilix.mhsdk.conf.MHWatch4VideoStream.IMHVideoStreamWatchable,
		com.telvilix.mhsdk.conf.MHWatch4AudioStream.IMHAudioStreamWatchable,
			IMHWatchable {

		/**
		 * The conference overloads come in two pairs. One pair takes a ConfWatcher and the other a
		 * ConfWatcherCombined, and in each pair one method takes a callback thread mode and a
		 * throttle value while the other takes neither. WatchableConf passes the thread mode and
		 * throttle through unchanged as mode and millis.
		 */
		void addConfWatcher(ConfWatcher watcher, MHThreadModeEnum callbackThread, long throttle);
		void addConfWatcher(ConfWatcher watcher);
		void addConfWatcher(ConfWatcherCombined watcher, MHThreadModeEnum callbackThread, long throttle);
		void addConfWatcher(ConfWatcherCombined watcher);
	}

	// endregion
}
