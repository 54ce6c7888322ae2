/*
 * Receives server push messages about conferences and sends each kind to the conference or lab
 * model it names. Each nested class implements MHIPushMessageHandler. Most read a conference id
 * from the JSON, look the conference up through ConfManager or ConfService, and pass the payload
 * to an MHConf or IMHLabInfoModel method; the message is dropped when no conference matches.
 * ConfInviteHandler is also a Linphone call and registration listener. It queues invites while SIP
 * is unregistered and replays them once registration succeeds. It shares its fields with the
 * static handleConfInvite, enterConfAndFetchLive and waitForMainInConf, which join the invited
 * conference and re-request the call.
 */
package com.telvilix.mhsdk.conf;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHIGroupService;
import com.telvilix.mhsdk.lab.IMHLabInfoModel;
import com.telvilix.mhsdk.lab.LabDeviceStatus;
import com.telvilix.mhsdk.lab.LabExamExtend;
import com.telvilix.mhsdk.lab.LabExamStartingBean;
import com.telvilix.mhsdk.lab.LabRestoreBean;
import com.telvilix.mhsdk.lab.LabStudentError;
import com.telvilix.mhsdk.lab.MHLabInfoService;
import com.telvilix.mhsdk.mainservice.MainServiceFactory;
import com.telvilix.mhsdk.mainservice.MainServiceInterface;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.newtork.push.IMHPushService;
import com.telvilix.mhsdk.newtork.push.MHIPushMessageHandler;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneSimpleListener;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

class PushHandler
{
	/**
	 * One ConfService instance, captured when the class loads, is used by every handler that
	 * reaches for confService.
	 */
	private static final ConfService confService=ConfService.getInstance();

	/**
	 * Cancels any pending stop and schedules a new one 10 seconds out, so each successful
	 * registration pushes the stop back. For example, registrations at 0 s and 4 s give a single
	 * stop attempt at 14 s.
	 */
	private static void scheduleStopRegisterSip()
	{
		// Only the most recently scheduled stop may fire, so the previous timer is cancelled
		// before it is replaced.
		if(registerTimer!=null)
		{
			registerTimer.cancel();
			registerTimer=null;
		}
		registerTimer=new Timer();
		registerTimer.schedule(new TimerTask()
		                       {
			                       @Override
			                       public void run()
			                       {
				                       // Registration is stopped only when a core exists and no
				                       // call is up; if a call is active at the 10-second mark,
				                       // nothing here reschedules the stop.
				                       if(LinphoneManager.getLc()!=null&&
					                       LinphoneManager.getLc().getCallsNb()<=0)
				                       {
					                       MxLog.info("confSip stopRegisterSip");
					                       LinphoneManager.stopRegisterSip();
				                       }
			                       }
		                       },10000);
	}

	/**
	 * Static and shared by every ConfInviteHandler; the first scheduleStopRegisterSip call cancels
	 * and replaces this initial idle Timer.
	 */
	private static Timer registerTimer = new Timer();

	/**
	 * Starts a scheduled conference on this device, but only when the push names the current user
	 * as chairman.
	 */
	static class ConfScheduleConfHandler implements MHIPushMessageHandler
	{

		@Override
		public synchronized void onMessageReceived(String messageName,final JsonObject json,
		                                           String from)
		{
			if(json==null)
			{
				MxLog.debug("startScheduleConf json is null");
				return;
			}
			String id=GsonUtil.getString(json,"groupid");
			// A missing chairman field yields -1, which is then compared with the own id like any
			// other value.
			long chairman=GsonUtil.getLong(json,"chairman",-1L);
			if(chairman!=ContactUtil.getMyId())
			{
				MxLog.debug("myself is no chair return");
				return;
			}

			MxLog.debug("startScheduleConf startConf");
			// The group is fetched before StartScheduleConf is posted with the raw push JSON; if
			// the fetch fails, the failure is only logged and no event is posted.
			MHCore.getInstance().getGroupService().fetchGroup(id,new MHIGroupService.AsyncGetCallback()
			{
				@Override
				public void onSuccess(@Nullable MHIGroup group)
				{
					MHCore.getInstance().getEventBus().post(new IMHConferenceService.StartScheduleConf(json.toString()));
				}

				@Override
				public void onFailure(int reason)
				{
					MxLog.error("justice:update group fail.cant initiate a call");
				}

				@Override
				public boolean canGet(@NonNull MHIGroup group)
				{
					// The group may be accepted from cache while it does not list the user, or when the
					// default check passes.
					return super.canGet(group)||!group.isMember();
				}
			});
		}

	}

	/**
	 * Refreshes member invitations for a conference already known to ConfService; unknown ids are
	 * ignored.
	 */
	static class ConfCallAllHandler implements MHIPushMessageHandler
	{
		@Override
		public synchronized void onMessageReceived(String messageName,final JsonObject json,
		                                           String from)
		{
			if(json==null)
			{
				MxLog.debug("confCallAllHandler json is null");
				return;
			}

			String confId=GsonUtil.getString(json,"id");

			MHConf conf=(MHConf)confService.getConference(confId);
			if(conf!=null)
				confService.refreshMemberInvite(conf);
		}
	}

	/**
	 * Applies an audio/video delay for screencast to the Linphone core, but only for the
	 * conference that is currently active.
	 */
	static class ScreencastDelayHandler implements MHIPushMessageHandler
	{
		@Override
		public synchronized void onMessageReceived(String messageName,JsonObject json,
		                                           String from)
		{
			if(json==null)
			{
				MxLog.debug("confCallAllHandler json is null");
				return;
			}
			MxLog.info("直播音画时延",json.toString());
			String confId=GsonUtil.getString(json,"conf_id");
			IMHConference currentConf=confService.getCurrentConf();
			String currentId=currentConf!=null?currentConf.getId():null;
			// equalsIgnoreCase returns false for a null currentId, so with no current conference
			// the message is ignored.
			if(!StringUtil.isEmpty(confId)&&confId.equalsIgnoreCase(currentId)
					&&(MHConf)confService.getConference(confId)!=null)
			{
				LinphoneCore lc=LinphoneManager.getLc();
				if(lc!=null)
				{
					// delayTime must be a decimal integer string, otherwise Integer.parseInt
					// throws NumberFormatException.
					lc.setScreencastUserDelayMs(Integer.parseInt(GsonUtil.getString(json,"delayTime")));
				}
			}
		}
	}

	/**
	 * Lets another participant ask the chairman's device to mute or unmute that participant; the
	 * action runs only when this user chairs the conference.
	 */
	public static class MuteMeHandler implements MHIPushMessageHandler
	{
		@Override
		public void onMessageReceived(String messageName,JsonObject json,String from)
		{
			String confId=GsonUtil.getString(json,"confid");
			// The mute flag defaults to true when the field is absent.
			final boolean mute=GsonUtil.getBoolean(json,"mute",true);
			final MHConf conf=(MHConf)confService.getConference(confId);
			// The sender id is the target user; a sender that is not a number becomes -1, and the
			// uid>0 check then drops the request.
			long uid=SundryUtil.parseLongOrDefault(from,Integer.valueOf(-1));
			if(conf!=null&&conf.imChairman()&&uid>0)
			{
				MHConfMember member=conf.getMemberByUid(uid);
				// When the sender is not yet a local member, the participant is looked up by
				// contact and the first returned participant is muted; an empty or null result
				// does nothing.
				if(member==null)
				{
					MHIContact contact=ContactUtil.getContactById(uid);
					confService.queryParticipantsByUid(conf,Collections.singletonList(contact),false,
							new MHOperationCallback<List<IMHParticipant>,Types.Ignored>()
							{
								@Override
								public void onSuccess(@Nullable List<IMHParticipant> list)
								{
									if(list!=null&&!list.isEmpty())
									{
										confService.muteConfMember(conf,list.get(0),mute,null);
									}
								}

								@Override
								public void onFailure(int errorCode,@Nullable Types.Ignored ignored)
								{
								}
							});
				}
				confService.muteConfMember(conf,member,mute,null);
			}
		}
	}

	/**
	 * Ignores the payload and triggers an HA status refresh through ConfService.
	 */
	static class HaStatus implements MHIPushMessageHandler
	{
		@Override
		public void onMessageReceived(String messageName,JsonObject json,String from)
		{
			confService.refreshHaStatus(3,null);
		}
	}

	/**
	 * Updates one member of a known conference from the push; messages without a mid key are
	 * ignored.
	 */
	static class MemberStatusHandler implements MHIPushMessageHandler
	{
		@Override
		public synchronized void onMessageReceived(String messageName,JsonObject json,
		                                           String from)
		{
			if(!json.has("mid"))
			{
				return;
			}
			String confId=GsonUtil.getString(json,"id");
			MHConf conf=ConfManager.getInstance().getConfById(confId,false);
			if(conf!=null)
				conf.updateMember(json,false);
		}
	}

	/**
	 * Passes the full status JSON to ConfManager first; after that, it reports a group-conference
	 * change only when the parsed id, group id and started flag are all present.
	 */
	static class ConfStatusHandler implements MHIPushMessageHandler
	{
		@Override
		public synchronized void onMessageReceived(String messageName,
		                                           final JsonObject json,
		                                           String sender)
		{
			MxLog.info("push,onMessageReceived:ConfStatusHandler");
			ConfManager.getInstance().onConfInfo(json);

			ConfBean bean=MHConstants.gson.fromJson(json,ConfBean.class);
			if(bean.getId()!=null&&!StringUtil.isEmpty(bean.getGroupId())&&bean.getStarted()!=null)
			{
				confService.onGroupConfChanged(bean.getGroupId(),bean.getId(),bean.getStarted());
			}
		}
	}

	/**
	 * Reads the remote stream-selection state of a conference and applies it together with its
	 * version number.
	 */
	static class StreamSelectedHandler implements MHIPushMessageHandler
	{
		/**
		 * Gson target; a field missing from the JSON keeps its default of -1 or null.
		 */
		static class Notify
		{
			@SerializedName("v")
			private int version=-1;

			@SerializedName("id")
			private String confid=null;
			@SerializedName("mss")
			private List<Integer> mss=null;
		}

		@Override
		public void onMessageReceived(String messageName,JsonObject jsonObject,
		                              String from)
		{
			Notify notify=MHConstants.gson.fromJson(jsonObject,Notify.class);
			final MHConf conf=ConfManager.getInstance().getConfById(notify.confid,false);
			if(conf!=null)
			{
				int remoteSelectorState=0;
				// Each list entry is OR-ed into one bitmask, so mss [1, 4] yields 5 and duplicate
				// entries change nothing.
				for(Integer i : notify.mss)
				{
					remoteSelectorState|=i;
				}
				conf.updateRemoteSelectState(notify.version,remoteSelectorState);
			}
		}
	}

	/**
	 * Applies LAN stream selectors to a known conference; version and selectors come from the
	 * inherited SelectorInfo fields.
	 */
	static class LanStreamSelectedHandle implements MHIPushMessageHandler
	{
		/**
		 * Adds the conference id, mapped from JSON key id, to the selector fields parsed by Gson.
		 */
		static class Notify extends RequestLanStreamSelector.SelectorInfo
		{
			@SerializedName("id")
			public String confid;
		}

		@Override
		public void onMessageReceived(String name,JsonObject json,String from)
		{
			Notify notify=MHConstants.gson.fromJson(json,Notify.class);
			MHConf conf=ConfManager.getInstance().getConfById(notify.confid,false);
			if(conf!=null)
			{
				conf.updateLanStreamSelectors(notify.version,notify.selectors);
			}
		}
	}

	/**
	 * Passes the whole applied-floor JSON to the matching conference.
	 */
	static class AppliedFloorListHandler implements MHIPushMessageHandler
	{
		@Override
		public void onMessageReceived(String name,JsonObject json,String from)
		{
			String confid=GsonUtil.getString(json,"id");
			MHConf conf=ConfManager.getInstance().getConfById(confid,false);
			if(conf!=null)
			{
				conf.updateAppliedFloors(json);
			}
		}
	}

	/**
	 * Education variant of the applied-floor update; it looks the conference up and passes the
	 * JSON on in the same way.
	 */
	static class AppliedFloorForEduListHandler implements MHIPushMessageHandler
	{
		@Override
		public synchronized void onMessageReceived(String name,JsonObject json,String from)
		{
			String confId=GsonUtil.getString(json,"id");
			MHConf conf=ConfManager.getInstance().getConfById(confId,false);
			if(conf!=null)
			{
				conf.updateAppliedFloorsForEdu(json);
			}
		}
	}


	/**
	 * When the root node goes offline, the streams of child nodes in the named conference are
	 * reloaded.
	 */
	static class ConfRootOffline implements MHIPushMessageHandler
	{
		@Override
		public synchronized void onMessageReceived(String name, JsonObject json,String sender)
		{
			String confId=GsonUtil.getString(json,"id");
			MHConf conf=ConfManager.getInstance().getConfById(confId,false);
			if(conf!=null)
			{
				conf.reloadChildNodeStreams();
			}
		}
	}

	/**
	 * Same reaction as ConfRootOffline, triggered when the parent node goes offline.
	 */
	static class ConfParentOffline implements MHIPushMessageHandler
	{
		@Override
		public synchronized void onMessageReceived(String name, JsonObject json,String sender)
		{
			String confId=GsonUtil.getString(json,"id");
			MHConf conf=ConfManager.getInstance().getConfById(confId,false);
			if(conf!=null)
			{
				conf.reloadChildNodeStreams();
			}
		}
	}

	/**
	 * Replaces the child-conference list of a conference known to ConfService; a null JSON or a
	 * failed parse is ignored.
	 */
	static class ConfChildrenChange implements MHIPushMessageHandler
	{
		@Override
		public synchronized void onMessageReceived(String name, JsonObject json, String sender)
		{
			if(json!=null)
			{
				MxLog.info("ConfChildrenChange", json.toString());
				ConfChildrenChangeBean bean = GsonUtil.fromJsonElement(json, ConfChildrenChangeBean.class);
				if(bean!=null)
				{
					MHConf conference = (MHConf) ConfService.getInstance().getConference(bean.confid);
					if(conference!=null)
					{
						conference.updateConfChildren(bean.getChildren());
					}
				}
			}
		}
	}

	/**
	 * Parses a layout-control message and applies it to the conference it names; parse failure or
	 * an unknown conference ends the call silently.
	 */
	static class MainScreenLayoutControl implements MHIPushMessageHandler
	{
		@Override
		public synchronized void onMessageReceived(String name, JsonObject json,String sender)
		{
			ConfLayoutControl layoutControl=GsonUtil.fromJsonElement(json,ConfLayoutControl.class);
			if(layoutControl==null)return;
			MHConf conference=(MHConf)ConfService.getInstance().getConference(layoutControl.confid);
			if(conference==null)return;
			conference.updateLayoutControl(layoutControl);
		}
	}

	/**
	 * Sets which user holds the rostrum in the named conference.
	 */
	static class RostrumSet implements MHIPushMessageHandler
	{
		@Override
		public synchronized void onMessageReceived(String name, JsonObject json, String sender)
		{
			Notify notify=GsonUtil.fromJsonElement(json,Notify.class);
			if(notify==null)return;

			MHConf conference=(MHConf)ConfService.getInstance().getConference(notify.confid);
			if(conference==null)return;
			conference.setRostrumUid(notify.rostrum);
		}

		/**
		 * Because rostrum is a primitive long, it becomes 0 when the field is missing.
		 */
		static class Notify
		{
            @SerializedName("id")
			String confid=null;
            @SerializedName("rostrum")
			long rostrum;
		}

	}

	/**
	 * Parses a global stream-selection bean and hands it to the conference looked up by its
	 * conference id.
	 */
	static class ConfGlobalMssUpdate implements MHIPushMessageHandler
	{

		@Override
		public synchronized void onMessageReceived(String name, JsonObject json, String sender)
		{

			ConfGlobalMssBean confGlobalMssBean=MHConstants.gson.fromJson(json,ConfGlobalMssBean.class);

			if(confGlobalMssBean!=null)
			{
				MHConf conference=ConfManager.getInstance().getConfById(confGlobalMssBean.getConfId(),false);

				if(conference!=null)
				{
					conference.updateGlobalMss(confGlobalMssBean);
				}
			}
		}
	}

	/**
	 * Handles conference invitations (incoming call pushes) and follows the resulting SIP calls.
	 * The fields hold the state of the latest invite, so a newer invite overwrites it.
	 */
	static class ConfInviteHandler implements MHIPushMessageHandler,
			LinphoneSimpleListener.LinphoneOnCallStateChangedListener,
			LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener
	{
		/**
		 * FIFO of invites that arrived while SIP was unregistered; each RegistrationOk event
		 * removes at most one entry.
		 */
		private Queue<JsonObject> pendingInvites = new LinkedList<>();
		private String confId;
		/**
		 * Set by acquireConfForInvite and read later by the delayed callMe retry and by the deputy
		 * rejoin.
		 */
		private MHConf conference = null;
		/**
		 * elapsedRealtime at which a required invite was handled; together with isRequired it
		 * opens a 60-second window for a retry.
		 */
		private long callStartTime;
		private boolean isRequired;
		/**
		 * Result of waitForMainInConf on a deputy device; it decides whether the main account's
		 * conference is joined after hangup.
		 */
		private boolean isMainInConf;

		/**
		 * Registers itself with LinphoneManager, so every instance receives call-state and
		 * registration callbacks from then on.
		 */
		ConfInviteHandler()
		{
			LinphoneManager.addListener(this);
		}

		@Override
		public void onMessageReceived(String messageName,final JsonObject json,
						   String from)
		{
			// The inviter id is compared as a string with the own contact id, so the user's own
			// invites are skipped.
			if(ObjectUtil.isEqual(GsonUtil.getString(json,"inviter"),
					String.valueOf(MHCore.getInstance().getContactService().getSelfContactId())))
			{
				MxLog.debug("inviter is myself");
				return;
			}
			// Invites that arrive while the app is in the foreground are not handled here.
			if(MHAppRuntimeInfo.isForeground())
			{
				return;
			}

			if(confService.isDoNotDisturb())
			{
				MxLog.info("dnd is set, ignore incoming call.");
				return;
			}

			// Adds an empty gid when it is missing, before the JSON goes to acquireConfForInvite.
			if(!json.has("gid"))
			{
				json.addProperty("gid","");
			}
			confId=GsonUtil.getString(json,"id");
			// acquireConfForInvite returns the conference at once and reports readiness through
			// the callback; on success, conference info is queried on the main thread before the
			// invite is acted on.
			conference=ConfManager.getInstance().acquireConfForInvite(json,new MHOperationCallback.SimpleCallback()
			{

				@Override
				public void onSuccess()
				{
					ThreadUtil.postMain(new Runnable()
					{
						@Override
						public void run()
						{
							confService.queryConfInfoById(confId,true, false, false,false,new MHOperationCallback.JsonCallback()
							{
								@Override
								public void onSuccess(@Nullable JsonObject jsonObject)
								{
									super.onSuccess(jsonObject);
									if(LinphoneManager.isRegistered())
									{
										handleConfInvite(ConfInviteHandler.this, json);
									}
									else
									{
										MxLog.info("confSip callme but sip is not register");
										// The invite is parked and a SIP refresh is requested;
										// onRegistrationStateChanged replays the invite after
										// registration succeeds.
										pendingInvites.offer(json);
										MHCore.getInstance().getEventBus().post(new EventConfRefreshSip());
									}
								}
							});
						}
					});

				}

				@Override
				protected void onFailure(int errorCode)
				{
					super.onFailure(errorCode);
					MxLog.error("push connect failure");
				}
			});
		}

		/**
		 * Reacts to CallReleased in two separate ways: it retries callMe for a recent required
		 * invite, and on a deputy it rejoins the main account's conference.
		 */
		@Override
		public void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message)
		{
			MxLog.info("StateChanged : " + (SystemClock.elapsedRealtime() - callStartTime));
			// The retry window is 60 000 ms. For example, a required invite at elapsedRealtime 100
			// 000 ms followed by a release at 150 000 ms gives 50 000 ms and a retry, while a
			// release at 170 000 ms gives 70 000 ms and no retry.
			if(isRequired&&SystemClock
					.elapsedRealtime()-callStartTime<=60*1000&&!TextUtils
					.isEmpty(confId)&&state==LinphoneCall.State.CallReleased)
			{
				LinphoneCore lc=LinphoneManager.getLc();
				if(lc!=null)
				{
					lc.refreshRegisters();
				}
				// The 2-second delay on the service thread follows the register refresh. The flags
				// are reset right after callMe is sent, not when the response arrives, so only one
				// retry is issued per window.
				ThreadUtil.postServiceDelayed(2000,new Runnable()
				{
					@Override
					public void run()
					{
						ConfRequestUtil.callMe(confId,new HttpJsonObjectCallback(true)
						{
							@Override
							protected void onSuccess(@Nullable JsonObject responseInfo)
							{
								super.onSuccess(responseInfo);
								String liveUri=GsonUtil.getString(responseInfo,"live_uri");
								String liveConfId=GsonUtil.getString(responseInfo,"conf_id");
								// The live event needs a non-empty live_uri, a known conference
								// and a positive session id.
								if(!StringUtil.isEmpty(liveUri)&&conference!=null&&
										conference.getSessionId()>0)
								{
									MHCore.getInstance().getEventBus().post(
											new EventConfLiveMessage(liveUri,liveConfId,conference.getSessionId()));
								}

							}

							@Override
							protected void onFailure(int errorCode,
													 @Nullable JsonObject errorInfo)
							{
								super.onFailure(errorCode,errorInfo);

							}
						});
						isRequired=false;
						callStartTime=0;
					}
				});
			}

			/**
			 * 副号挂断后，主号当前正在会议中，且与副号的不是同一个会议，则加入主号的会议
			 */
			if(MHAppRuntimeInfo.isDeputy()&&state==LinphoneCall.State.CallReleased)
			{
				// Only when waitForMainInConf reported the main account in a conference is its
				// group joined, after a 2-second delay; confId and isMainInConf are then cleared
				// so a later hangup does not repeat the join.
				if(isMainInConf&&!TextUtils.isEmpty(confId))
				{
					MxLog.info("deputy :"+"副号成功挂断当前会议并加入主号的会议，会议ID:"+confId);
					ThreadUtil.postServiceDelayed(2000,new Runnable()
					{
						@Override
						public void run()
						{
							if(conference!=null)
							{
								confService.joinConference(conference.getGroup(),false,null);
							}
							confId=null;
							isMainInConf=false;
						}
					});
				}
				else
				{
					MxLog.info("deputy :"+"副号正常离开会议");
				}
			}
		}

		/**
		 * Runs only in the app build. On RegistrationOk with a live core, it schedules the SIP
		 * stop and replays one queued invite.
		 */
		@Override
		public void onRegistrationStateChanged(LinphoneCore.RegistrationState state)
		{
			if(!MHConstants.isApp())
			{
				return;
			}
			if(LinphoneManager.getLcIfManagerNotDestroyedOrNull()!=null&&
					state==LinphoneCore.RegistrationState.RegistrationOk)
			{
				MxLog.info("confSip callme register");
				scheduleStopRegisterSip();
				// poll returns null when the queue is empty, so a registration without pending
				// invites only schedules the stop.
				final JsonObject invite = pendingInvites.poll();
				if(invite!=null)
				{
					// A replayed invite skips the foreground and do-not-disturb checks and the
					// isRegistered check. It goes straight through acquire, the info query and
					// handleConfInvite.
					confId=GsonUtil.getString(invite,"id");
					conference=ConfManager.getInstance()
							.acquireConfForInvite(invite,
									new MHOperationCallback.SimpleCallback()
									{
										@Override
										public void onSuccess()
										{
											ThreadUtil.postMain(new Runnable()
											{
												@Override
												public void run()
												{
													confService.queryConfInfoById(confId,
															true,
															false,
															false,false,
															new MHOperationCallback.JsonCallback()
															{
																@Override
																public void onSuccess(
																		@Nullable JsonObject jsonObject)
																{
																	super.onSuccess(jsonObject);
																	handleConfInvite(
																			ConfInviteHandler.this,
																			invite);
																}
															});
												}
											});

										}

										@Override
										protected void onFailure(int errorCode)
										{
											super.onFailure(errorCode);
											MxLog.error("push connect failure");
										}
									});
				}
			}
		}
	}

	/**
	 * Decides how to answer an invite from its required flag, the number of active SIP calls and
	 * whether the device is a deputy; it stores timing and state on the handler for the later
	 * call-state callbacks.
	 */
	private static void handleConfInvite(ConfInviteHandler inviteHandler,JsonObject json)
	{
		final IMHConference currentConf=ConfService.getInstance()
				.getCurrentConf();
		// A missing required field counts as false.
		inviteHandler.isRequired=GsonUtil.getBoolean(json,"required",false);
		if(inviteHandler.isRequired)
		{
			inviteHandler.callStartTime=SystemClock.elapsedRealtime();
			LinphoneCore lc=LinphoneManager.getLc();
			// With no active call, a required invite is entered immediately and its retry window
			// closed. With a call in a different conference, that conference is exited and the
			// CallReleased callback performs the retry.
			if(lc!=null&&lc.getCallsNb()<=0)
			{
				enterConfAndFetchLive(currentConf,inviteHandler.conference);
				inviteHandler.isRequired=false;
				inviteHandler.callStartTime=0;
			}
			else if(currentConf!=null&&!currentConf.getId()
					.equals(inviteHandler.confId))
			{
				ThreadUtil.postService(new Runnable()
				{
					@Override
					public void run()
					{
						confService.exitConf(currentConf,null,"被强制呼叫而退出当前会议");
					}
				});
			}
		}
		else
		{
			// On a deputy with an active call in a different conference, it first waits to see
			// whether the main account joins that conference. It enters the invited one only if
			// the main account does not. With the same conference it does nothing.
			if(MHAppRuntimeInfo.isDeputy())
			{
				LinphoneCore lc=LinphoneManager.getLc();
				if(lc!=null&&lc.getCallsNb()>0)
				{
					//先判断是是否是同一个会议
					if(currentConf!=null&&!currentConf.getId()
							.equals(inviteHandler.confId))
					{
						waitForMainInConf(inviteHandler.confId,new ICheckMainInConf()
						{
							@Override
							public void onCheckResult(boolean mainInConf)
							{
								inviteHandler.isMainInConf=mainInConf;
								if(!inviteHandler.isMainInConf)
								{
									// waitForMainInConf reports on its timer thread, so entering
									// is posted to the main thread.
									ThreadUtil.postMain(new Runnable()
									{
										@Override
										public void run()
										{
											enterConfAndFetchLive(currentConf,
													inviteHandler.conference);
										}
									});
								}
							}
						});

					}

				}
				else
				{
					ThreadUtil.postMain(new Runnable()
					{
						@Override
						public void run()
						{
							enterConfAndFetchLive(currentConf,
									inviteHandler.conference);
						}
					});
				}
			}
			else
			{
				ThreadUtil.postMain(new Runnable()
				{
					@Override
					public void run()
					{
						enterConfAndFetchLive(currentConf,inviteHandler.conference);
					}
				});
			}
		}
	}

	/**
	 * Joins the invited conference through callMe; a null conference makes this a no-op.
	 */
	private static void enterConfAndFetchLive(final IMHConference currentConf,
	                                          @Nullable final MHConf conference)
	{
		if(conference==null)
		{
			return;
		}

		// While in another conference, the invite is first handled as callee-busy through
		// ConfService, before the call request goes out.
		if(currentConf!=null&&!currentConf.getId().equals(conference.getId()))
		{
			confService.handleCalleeBusy(conference);
		}
		LinphoneCore lc=LinphoneManager.getLc();
		if(lc!=null)
		{
			// SIP registrations are refreshed before callMe so the incoming call can reach this
			// device.
			lc.refreshRegisters();
		}
		ConfRequestUtil.callMe(conference.getId(),new HttpJsonObjectCallback(true)
		{
			@Override
			protected void onSuccess(@Nullable JsonObject responseInfo)
			{
				super.onSuccess(responseInfo);
				String liveUri=GsonUtil.getString(responseInfo,"live_uri");
				String liveConfId=GsonUtil.getString(responseInfo,"conf_id");
				// A live-stream event is posted only with a non-empty live_uri and a positive
				// session id.
				if(!StringUtil.isEmpty(liveUri)&&conference.getSessionId()>0)
				{
					MHCore.getInstance().getEventBus().post(
							new EventConfLiveMessage(liveUri,liveConfId,conference.getSessionId()));
				}

			}

			@Override
			protected void onFailure(int errorCode,
									 @Nullable JsonObject errorInfo)
			{
				super.onFailure(errorCode,errorInfo);

			}
		});
	}

	/**
	 * Reports whether the main account is online in confId. If it is online already, the answer
	 * comes at once; otherwise the main service is polled every 10 s, starting immediately, until
	 * it is online or 30 s have passed.
	 */
	private static void waitForMainInConf(final String confId,final ICheckMainInConf callback)
	{
		// A daemon timer, so the polling does not keep the process alive by itself.
		final Timer timer = new Timer(true);
		final long startTime = SystemClock.elapsedRealtime();
		final MainServiceInterface mainService=MainServiceFactory.getService();
		if(!mainService.isOnline(confId))
		{

			timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					// For example, with ticks at about 0, 10, 20, 30 and 40 s, false is reported
					// at the first tick where more than 30 000 ms have passed and the account is
					// still offline; that is the 30 s tick or the 40 s tick.
					if(SystemClock.elapsedRealtime()-startTime>30*1000&&!mainService.isOnline(confId))
					{
						timer.cancel();
						callback.onCheckResult(false);
					}
					else if(mainService.isOnline(confId))
					{
						IMHConference currentConf=ConfService.getInstance().
								getCurrentConf();
						// When the main account is online, any different current conference is
						// exited before true is reported, so the deputy follows the main account.
						if(currentConf!=null&&!currentConf.getId().equals(confId))
						{
							MHCore.getInstance().getConferenceService().exitConf(currentConf,null,
									"与主号保持同步，退出当前会议");
						}
						callback.onCheckResult(true);
						timer.cancel();
					}

				}
			},0,10*1000);
		}
		else
		{
			IMHConference currentConf=ConfService.getInstance().
					getCurrentConf();
			if(currentConf!=null&&!currentConf.getId().equals(confId))
			{
				MHCore.getInstance().getConferenceService().exitConf(currentConf,null,
						"与主号保持同步，退出当前会议");
			}
			callback.onCheckResult(true);
			// In the immediate path nothing was scheduled, so the timer is cancelled.
			timer.cancel();
		}
	}

	/**
	 * Callback for waitForMainInConf; it is called once from the timer thread or the calling
	 * thread.
	 */
	interface ICheckMainInConf
	{
		void onCheckResult(boolean mainInConf);
	}

	/**
	 * Handles a member re-entering a conference: that member's stream is refreshed and a
	 * ReenterConferInfo event is posted.
	 */
	static class MemberReenterHandler implements MHIPushMessageHandler
	{

		@Override
		public void onMessageReceived(String name, JsonObject json, String from)
		{
			// A missing mid becomes -1 and is passed on unchanged.
			int mid=GsonUtil.getInt(json,"mid",-1);
			String confId=GsonUtil.getString(json,"id");
			MHConf conf=ConfManager.getInstance().getConfById(confId,false);
			if(conf!=null)
			{
				confService.refreshMemberStream(conf,mid);
				// This event goes to the default EventBus, not to the MHCore bus used by the other
				// handlers.
				EventBus.getDefault().post(new IMHConferenceService.ReenterConferInfo(confId,mid));
			}
		}
	}

	/**
	 * 暂无业务
	 */
	static class SpeakingListHandler implements MHIPushMessageHandler
	{
		@Override
		public void onMessageReceived(String name, JsonObject json, String from)
		{
		}

	}

	/**
	 * 当前会议是否允许本地操作
	 */
	static class AllowLocalControlHandle implements MHIPushMessageHandler
	{

		/**
		 * Passes the JSON to the conference named by conf_id so it can update whether local
		 * control is allowed.
		 */
		@Override
		public void onMessageReceived(String name, JsonObject json, String from)
		{
			MxLog.info(json);
			String confid=GsonUtil.getString(json,"conf_id");
            MHConf mhConf=ConfManager.getInstance().getConfById(confid,false);
			if(mhConf!=null)
			{
				mhConf.updateLocalControl(json);
			}
		}
	}

	/**
	 * Notifies the conference named by the confid key that its reservation has timed out.
	 */
	static class ReservationMeetingTimeOutHandle implements MHIPushMessageHandler
	{

		@Override
		public void onMessageReceived(String name, JsonObject json, String from)
		{
			String confId=GsonUtil.getString(json,"confid");
			MxLog.info("confid",confId);
			MHConf confRunnable=ConfManager.getInstance().getConfById(confId,false);
			if(confRunnable!=null)
			{
				MxLog.info("onReservationMeetingTimeOut");
				confRunnable.notifyReservationTimeOut();
			}
		}
	}

	/**
	 * Informs the conference named by id that live streaming was started from the web.
	 */
	static class StartConfLiveByWebHandle implements MHIPushMessageHandler
	{

		@Override
		public void onMessageReceived(String name, JsonObject jsonObject, String from)
		{
			String confId=GsonUtil.getString(jsonObject,"id");
			MHConf confRunnable=ConfManager.getInstance().getConfById(confId,false);
			if(confRunnable!=null)
			{
				confRunnable.notifyLiveStateWeb();
			}
		}
	}

	/**
	 * Stops the live stream only on the device of the user named in user_id; the conference id is
	 * read from the nested dimension object.
	 */
	static class StopConfLiveHandle implements MHIPushMessageHandler
	{

		@Override
		public void onMessageReceived(String name, JsonObject jsonObject, String from)
		{
			String confId=GsonUtil.getString(GsonUtil.getJsonObject(jsonObject,"dimension"),"conf_id");
			String userId = GsonUtil.getString(jsonObject,"user_id");
			MHConf confRunnable=(MHConf) ConfManager.getInstance().getConfById(confId,false);
			if(confRunnable!=null)
			{
				MHMyself myMember = confRunnable.getMyselfMember();
				// All three conditions must hold: a myself member exists, it is in the conference,
				// and its contact id as a string equals user_id.
				if(myMember!=null && myMember.isInConf() && String.valueOf(myMember.getContactId()).equals(userId))
				confRunnable.notifyLiveStop();
				else
					MxLog.debug("停止开启直播失败");
			}
		}
	}

	/**
	 * Starts live streaming through the QR flow, under the same conditions as StopConfLiveHandle.
	 */
	static class StartConfLiveHandle implements MHIPushMessageHandler
	{

		@Override
		public void onMessageReceived(String name, JsonObject jsonObject, String from)
		{
			final String confId=GsonUtil.getString(GsonUtil.getJsonObject(jsonObject,"dimension"),"conf_id");
			String userId = GsonUtil.getString(jsonObject,"user_id");
			MHConf confRunnable=(MHConf) ConfManager.getInstance().getConfById(confId,false);
			if(confRunnable!=null)
			{
				MHMyself myMember = confRunnable.getMyselfMember();
				if(myMember!=null && myMember.isInConf() && String.valueOf(myMember.getContactId()).equals(userId))
					confRunnable.pushLiveStateQr();
				else
					MxLog.debug("通过直播二维码开启直播失败");
			}
		}
	}

	/**
	 * 远程请求直播二维码
	 */
	static class RequireLiveQRInfoHandle implements MHIPushMessageHandler
	{

		@Override
		public void onMessageReceived(String messageName, final JsonObject json, String sender)
		{
			MxLog.info("messageName----"+messageName+"  json---"+(json!=null?json.toString():"")+" from----"+sender);
			if(json==null)
			{
				return;
			}
			// A known conference records the sender as the requester of the QR info. Otherwise the
			// sender gets a noconf reply right away.
			String confId=GsonUtil.getString(json,"conf_id");
			MHConf confRunnable=ConfManager.getInstance().getConfById(confId,false);
			if(confRunnable!=null)
			{
				confRunnable.setRequireLiveQrUid(sender);
			}
			else
			{
				HashMap<String,String> map=new HashMap<>();
				map.put("content","");
				map.put("result","noconf");
				// sender must be a decimal number, otherwise Long.parseLong throws before the
				// reply is sent.
				MHCore.getInstance().getPushService().
						sendMessageWithParams(IMHPushService.P2PMessage.MX_REMOTE_LIVEQRINFO_RESPONSE, Long.parseLong(sender),map);
			}

		}
	}

	static class ChangeLiveStateHandle implements MHIPushMessageHandler
	{

		@Override
		public void onMessageReceived(String messageName, JsonObject json, String from)
		{
			String confId=GsonUtil.getString(json,"conf_id");
			// Boolean.valueOf gives true only for the string true in any case; a missing or other
			// value means false.
			boolean liveState=Boolean.valueOf(GsonUtil.getString(json,"start"));
			MHConf mhConf=ConfManager.getInstance().getConfById(confId,false);
			if(mhConf!=null)
			{
				mhConf.updateStartLive(liveState);
			}
		}
	}

	static class ChangeRecordVideoStateHandler implements MHIPushMessageHandler
	{
		@Override
		public synchronized void onMessageReceived(String messageName, JsonObject json,String sender)
		{
			String confId=GsonUtil.getString(json,"conf_id");
			boolean record_state=Boolean.valueOf(GsonUtil.getString(json,"start"));
			// The recording counts as local only when record_type is exactly local; any other
			// value counts as non-local.
			boolean isLocal = "local".equals(GsonUtil.getString(json,"record_type"));
			MHConf mhConf=(MHConf) ConfManager.getInstance().getConfById(confId,false);
			if(mhConf!=null)
			{
				mhConf.setRecordState(record_state,isLocal);
			}
		}
	}

	/**
	 * Updates the status of the lab student error named by a confirm broadcast, then notifies the
	 * conference.
	 */
	static class ReceiveStudentConfirmBroadcast implements MHIPushMessageHandler{
		@Override
		public void onMessageReceived(String messageName, JsonObject json, String sender)
		{
			if(json!=null)
			{
				JsonObject dataInfo=GsonUtil.getJsonObject(json,"data");
				String conferId=GsonUtil.getString(dataInfo,"conf_id");
				MxLog.info("confId",conferId);
				if(StringUtil.isEmpty(conferId)) return;
				LabRestoreBean labRestoreBean=GsonUtil.fromJsonElement(dataInfo,LabRestoreBean.class);

				if(labRestoreBean==null) return;
				MHConf mhConf=(MHConf) ConfService.getInstance().getConference(conferId);

				if(mhConf!=null)
				{
					IMHLabInfoModel labModelInfo=MHLabInfoService.getModel(mhConf.getId());
					List<LabStudentError> studentErrorList= labModelInfo.getStudentErrors();

					if(studentErrorList!=null&&studentErrorList.size()>0)
					{
						for(LabStudentError labStudentError:studentErrorList)
						{
							if(labStudentError==null) continue;
							// Only the first entry whose student id matches is updated; an empty
							// status leaves it unchanged.
							if(StringUtil.isEqual(labStudentError.getStudentId(),labRestoreBean.getStudentId()))
							{

								if(!StringUtil.isEmpty(labRestoreBean.getStatus())){
									// status must be an integer string, otherwise Integer.valueOf
									// throws.
									labStudentError.setStatus(Integer.valueOf(labRestoreBean.getStatus()));
								}
								break;
							}
						}
						// The list is written back to the model; the conference is notified even
						// when no entry matched.
						labModelInfo.setStudentErrors(studentErrorList);
					}

					mhConf.receiveStudentConfirmBroadcast();
				}
			}
		}
	}

	/**
	 * Applies a student restore broadcast to the lab model of the conference, then notifies that
	 * conference.
	 */
	static class StudentRestoreBroadcast implements MHIPushMessageHandler{
		@Override
		public void onMessageReceived(String messageName, JsonObject json, String sender)
		{
			if(json!=null)
			{
				JsonObject dataInfo=GsonUtil.getJsonObject(json,"data");
				String conferId=GsonUtil.getString(dataInfo,"conf_id");
				MxLog.info("confId",conferId);
				if(StringUtil.isEmpty(conferId)) return;
				LabRestoreBean labRestoreBean=GsonUtil.fromJsonElement(dataInfo,LabRestoreBean.class);
				if(labRestoreBean==null) return;
				MHConf mhConf=(MHConf) ConfService.getInstance().getConference(conferId);
				if(mhConf!=null)
				{
					IMHLabInfoModel model= MHLabInfoService.getModel(mhConf.getId());
					model.applyRestore(labRestoreBean);
					mhConf.receiveRestoreBroadcast();
				}
			}
		}
	}

	/**
	 * Replaces the lab model's student-error list with the broadcast list. The conference is taken
	 * from the first entry, and the conference is notified only when ObjectUtil.isEqual reports a
	 * change.
	 */
	static class StudentErrorBroadcast implements MHIPushMessageHandler
	{
		@Override
		public void onMessageReceived(String messageName, JsonObject json, String sender)
		{
			if(json!=null)
			{
				JsonArray dataInfo=GsonUtil.getJsonArray(json,"data");
				Type typeList=new TypeToken<List<LabStudentError>>(){}.getType();
				List<LabStudentError> labStudentErrors=(List<LabStudentError>)GsonUtil.getGson().fromJson(dataInfo,typeList);
				// A null or empty list is ignored because it has no first entry to name a
				// conference.
				if(labStudentErrors==null||labStudentErrors.size()<=0) return;
				MHConf mhConf=(MHConf) ConfService.getInstance().getConference(labStudentErrors.
						get(0).getConfId());
				if(mhConf!=null)
				{
					IMHLabInfoModel model= MHLabInfoService.getModel(mhConf.getId());
					if(!ObjectUtil.isEqual(model.getStudentErrors(),labStudentErrors))
					{
						MxLog.info("labStudentErrorList is change");
						model.setStudentErrors(labStudentErrors);
						mhConf.receiveStudentErrorBroadcast();
					}
				}
			}

		}
	}

	/**
	 * Applies an exam-start broadcast to the lab model, then informs the conference.
	 */
	static class ExamMasterBroadcast implements MHIPushMessageHandler
	{
		@Override
		public void onMessageReceived(String messageName, JsonObject json, String sender)
		{
			if(json!=null)
			{
				JsonObject info=GsonUtil.getJsonObject(json,"data");
				LabExamStartingBean startingBean=GsonUtil.fromJsonElement(info,LabExamStartingBean.class);
				if(startingBean==null) return;
				MHConf confRunnable=(MHConf) ConfService.getInstance().getConference(startingBean.getConfId());
				if(confRunnable!=null)
				{
					IMHLabInfoModel model= MHLabInfoService.getModel(confRunnable.getId());
					model.applyExamStart(startingBean);
					confRunnable.updateLabMasterBroadcast();
				}
			}
		}
	}

	/**
	 * Keeps the lab model's device-status map, keyed by device id, up to date.
	 */
	static class ExamDeviceNotify implements MHIPushMessageHandler
	{
		@Override
		public void onMessageReceived(String messageName, JsonObject json, String sender)
		{
			if(json!=null)
			{
				JsonObject info=GsonUtil.getJsonObject(json,"data");
				LabDeviceStatus labDeviceStatus=GsonUtil.fromJsonElement(info,LabDeviceStatus.class);

				if(labDeviceStatus==null){
					return;
				}
				MHConf confRunnable=(MHConf) ConfService.getInstance().getConference(labDeviceStatus.getConfId());
				if(confRunnable!=null)
				{
					IMHLabInfoModel model= MHLabInfoService.getModel(confRunnable.getId());
					LabDeviceStatus status=(LabDeviceStatus)model.getDeviceStatuses().
							get(labDeviceStatus.getDeviceId());
					// An unknown device is added and the conference is notified. For a known
					// device, the stored entry is updated in place and notified only when its
					// status differs from the reported one.
					if(status==null)
					{
						model.putDeviceStatus(labDeviceStatus.getDeviceId(), labDeviceStatus);
						confRunnable.updateLabExamDeviceNotify();
					}
					else
					{
						MxLog.info(status.getStatus(),labDeviceStatus.getStatus());
						if(status.getStatus()!=labDeviceStatus.getStatus())
						{
							status.setStatus(String.valueOf(labDeviceStatus.getStatus()));
							confRunnable.updateLabExamDeviceNotify();
						}
					}
				}
			}

		}
	}

	/**
	 * Applies an exam-extension notify to the lab model and informs the conference.
	 */
	static class ExamMasterExtendNotify implements MHIPushMessageHandler
	{
		@Override
		public void onMessageReceived(String messageName, JsonObject json, String sender)
		{
			if(json!=null)
			{
				JsonObject info=GsonUtil.getJsonObject(json,"data");
				LabExamExtend examExtend=GsonUtil.fromJsonElement(info,LabExamExtend.class);
				if(examExtend==null) return;
				MHConf confRunnable=(MHConf) ConfService.getInstance().getConference(examExtend.getConfId());
				if(confRunnable!=null)
				{
					IMHLabInfoModel model=MHLabInfoService.getModel(confRunnable.getId());
					model.applyExamExtend(examExtend);
					confRunnable.updateLabMasterExtend();
				}
			}

		}
	}

	/**
	 * Handles its message the same way as ExamMasterExtendNotify: it parses data as LabExamExtend,
	 * applies it and calls updateLabMasterExtend.
	 */
	static class ExamMasterExtend implements MHIPushMessageHandler
	{
		@Override
		public void onMessageReceived(String messageName, JsonObject json, String sender)
		{
			if(json!=null)
			{
				JsonObject info=GsonUtil.getJsonObject(json,"data");
				LabExamExtend examExtend=GsonUtil.fromJsonElement(info,LabExamExtend.class);
				if(examExtend==null) return;
				MHConf confRunnable=(MHConf) ConfService.getInstance().getConference(examExtend.getConfId());
				if(confRunnable!=null)
				{
					IMHLabInfoModel model=MHLabInfoService.getModel(confRunnable.getId());
					model.applyExamExtend(examExtend);
					confRunnable.updateLabMasterExtend();
				}
			}
		}
	}

}
