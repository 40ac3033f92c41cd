/*
 * Runs as a bound Android service that owns the single network connection, the login state and the
 * message, contact and notification helpers used by the app's screens. NetClient reports
 * connection events and incoming packets to the handler, which dispatches each packet to the
 * Proclet registered for its protocol in init. On connect the service sends a version-auth
 * request, and a tolerated version leads to a session-key exchange; after that, sendPacket
 * encrypts every other protocol with that key. State changes are announced as ordered CORE_EVENT
 * broadcasts carrying an EventType extra, and activities reach the service through LocalBinder.
 */
package com.dorvidex.idear.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.dorvidex.idear.GmtDate;
import com.dorvidex.idear.Helper;
import com.dorvidex.idear.IDearConstants;
import com.dorvidex.idear.Packet;
import com.dorvidex.idear.R;
import com.dorvidex.idear.act.DialogActivity;
import com.dorvidex.idear.act.DialogListActivity;
import com.dorvidex.idear.act.preference.MainPreferences;
import com.dorvidex.idear.bo.ChargeCard;
import com.dorvidex.idear.bo.ClientMsg;
import com.dorvidex.idear.bo.ClientUser;
import com.dorvidex.idear.bo.Contact;
import com.dorvidex.idear.bo.Dialog;
import com.dorvidex.idear.bo.Version;
import com.dorvidex.idear.chipher.Chipher;
import com.dorvidex.idear.chipher.RSACoder;
import com.dorvidex.idear.dao.ContactDao;
import com.dorvidex.idear.dao.DialogDAO;
import com.dorvidex.idear.dao.MsgDAO;
import com.dorvidex.idear.dao.UserDAO;
import com.dorvidex.idear.net.NetClient;
import com.dorvidex.idear.proclet.AuthProclet;
import com.dorvidex.idear.proclet.BalanceProclet;
import com.dorvidex.idear.proclet.ForgotProclet;
import com.dorvidex.idear.proclet.Proclet;
import com.dorvidex.idear.proclet.RegProclet;
import com.dorvidex.idear.proclet.SessionKeyProclet;
import com.dorvidex.idear.proclet.SmsProclet;
import com.dorvidex.idear.proclet.VersionAuthProclet;
import com.dorvidex.idear.proclet.VersionCheckProclet;

import it.sauronsoftware.base64.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CoreService extends Service implements InnerCore {
	/**
	 * Protocol name to handler. Static, so it outlives one service instance; init overwrites each
	 * key when the service is created again.
	 */
	private static final Map<String, Proclet> procletMap = new HashMap<String, Proclet>();
	/**
	 * User state: CORE_STATUS_NOUSER, CORE_STATUS_USERNOTAUTH or CORE_STATUS_USERAUTHOK. It is set
	 * by init, login, setStatus and the disconnect event.
	 */
	private int status;
	/**
	 * Last value of queryNetworkStatus, refreshed in init and on every handler message.
	 */
	private int networkStatus;
	private ClientUser user;

	private static final ArrayList<ChargeCard> chargeCardList = new ArrayList<ChargeCard>();

	private NotificationManager notifyManager;
	
	private Date notificationCheckDate;

	/**
	 * Public and static so other classes can read the notification, sound and vibrate switches;
	 * init loads it from the "mainpreferences" file.
	 */
	public static MainPreferences mainPreferences;

	private int connectionStatus;
	private int versionStatus;

	private Version version;

	// 会话密钥
	private byte[] sessionKey = null;

	private NetClient client = null;

	private BroadcastReceiver networkStateReceiver;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the service, so
	 * NetClient's events are processed there one at a time. arg1 carries the event type, and obj
	 * carries the Packet for packet events.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			networkStatus = queryNetworkStatus();
			
			Packet packet;
			if (msg.arg1 == NetClient.NETCLIENT_EVENT_CONNECTED) { // 连接成功
				
				// After the connected broadcast goes out, version auth is the first request on the
				// link. It travels unencrypted because no session key exists yet.
				connectionStatus = CORE_CONNECTION_CONNECTED;
				Intent intent = new Intent(CORE_EVENT);
				intent.putExtra("EventType", CoreEvent.CORE_EVENT_CONNECTION);
				sendOrderedBroadcast(intent, null);
				
				sendVersionAuthRequest();

			} else if (msg.arg1 == NetClient.NETCLIENT_EVENT_CONNECTING) { // 连接中

				connectionStatus = CORE_CONNECTION_CONNECTING;
				Intent intent = new Intent(CORE_EVENT);
				intent.putExtra("EventType", CoreEvent.CORE_EVENT_CONNECTION);
				sendOrderedBroadcast(intent, null);

			} else if (msg.arg1 == NetClient.NETCLIENT_EVENT_DISCONNECTED) { // 连接断开

				// Dropping the key makes sendPacket discard every encrypted protocol until a new
				// key exchange completes after the next connect.
				sessionKey = null;

				connectionStatus = CORE_CONNECTION_DISCONNECTED;
				// Only an authenticated user is set back to not-authenticated. NOUSER and
				// USERNOTAUTH are left as they are.
				if (status == CORE_STATUS_USERAUTHOK) {
					status = CORE_STATUS_USERNOTAUTH;
				}

				Intent intent = new Intent(CORE_EVENT);
				intent.putExtra("EventType", CoreEvent.CORE_EVENT_CONNECTION);
				sendOrderedBroadcast(intent, null);
			} else if (msg.arg1 == NetClient.NETCLIENT_EVENT_PACKET) {
				packet = (Packet) msg.obj;
				if (packet != null) {
					// Packets whose protocol has no registered Proclet are ignored. The original
					// Message is passed along with the packet.
					Proclet proclet = procletMap.get(packet
							.getProtocol());
					if (proclet != null)
						proclet.onPacket(packet, msg);
				}
			}
		}
	};

	private IBinder binder = new LocalBinder();

	public Context getContext() {
		return this;
	}

	@Override
	public void onCreate() {
		// The client must exist before init, because init calls client.setToConn according to
		// whether a saved user exists. start() runs only after that flag is set.
		client = new NetClient(handler, (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
		init();
		client.start();
		
		//注册接收网络状态变化广播
		IntentFilter networkStateChangedFilter   =   new   IntentFilter();   
		networkStateChangedFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		networkStateReceiver = new BroadcastReceiver(){   
			   //当网络状态发生变化的时候，系统广播会发出值为android.net.conn.CONNECTIVITY_CHANGE这样一条广播  
			   @Override   
			   public   void   onReceive(Context  context,   Intent   intent){
			   	if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			   		// Only a reachable network, connected or roaming, wakes the client. Losing the
			   		// network is left to NetClient's own disconnect event.
			   		if(queryNetworkStatus() != CORE_NETWORK_UNREACHABLE){
			   			Helper.info("Network Up");
			   			client.wakeUp();
			   		}
			   	}
			   }   
		 };   
		 registerReceiver(networkStateReceiver , networkStateChangedFilter);  
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver registered in onCreate is released first, then the connection thread is
		// stopped.
		unregisterReceiver(networkStateReceiver);
		client.stop();
	}

	private void init () {
		connectionStatus = CORE_CONNECTION_DISCONNECTED;
		networkStatus = queryNetworkStatus();
		versionStatus = CORE_VERSION_UNKNOW;

		// 创建协议处理集合
		procletMap.put(Packet.PACKET_PROTOCOL_SESSIONKEY,
			new SessionKeyProclet(this));
		procletMap.put(Packet.PACKET_PROTOCOL_AUTH,
			new AuthProclet(this));
		procletMap.put(Packet.PACKET_PROTOCOL_SMS,
				new SmsProclet(this));
		procletMap.put(Packet.PACKET_PROTOCOL_REGISTERUSER,
				new RegProclet(this));
		procletMap.put(Packet.PACKET_PROTOCOL_FORGOT,
				new ForgotProclet(this));
		procletMap.put(Packet.PACKET_PROTOCOL_VERSION_AUTH,
				new VersionAuthProclet(this));
		procletMap.put(Packet.PACKET_PROTOCOL_VERSION_CHECK,
				new VersionCheckProclet(this));
		procletMap.put(Packet.PACKET_PROTOCOL_BALANCE,
				new BalanceProclet(this));
		//创建手机状态窗口
		notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// With a last logged-in user the client is allowed to connect at once; with none it waits
		// until connect or sendVersionCheckRequest sets the flag.
		user = UserDAO.getLastLoginUser(this);
		if (user != null) {
			client.setToConn(true);
			status = CORE_STATUS_USERNOTAUTH;
		}else {
			client.setToConn(false);
			status = CORE_STATUS_NOUSER;
		}
		// Create mainPreferences
		MainPreferences mainPreferences = new MainPreferences();
		// Get SharedPreferences

		SharedPreferences settings = getSharedPreferences("mainpreferences",
				MODE_PRIVATE);
		// Load data

		mainPreferences.setNotification(settings.getBoolean(
				"pref_notification", true));
		mainPreferences.setSound(settings.getBoolean("pref_sound", true));
		mainPreferences.setVibrate(settings.getBoolean("pref_vibrate", true));
		CoreService.mainPreferences = mainPreferences;

		// The card list is static and shared by all instances. getChargeCard returns the first
		// card whose id matches. It is refilled, not added to, when the service is created again.
		chargeCardList.clear();
		ChargeCard aChargeCard = new ChargeCard();
		aChargeCard.setId("100001");
		aChargeCard.setName("1.99美元充值卡");
		aChargeCard.setDescription("1.99美元50條短信");
		aChargeCard.setCurrency("USD");
		aChargeCard.setMoney(new BigDecimal("1.99"));
		chargeCardList.add(aChargeCard);

		aChargeCard = new ChargeCard();
		aChargeCard.setId("100002");
		aChargeCard.setName("4.99美元充值卡");
		aChargeCard.setDescription("4.99美元130條短信");
		aChargeCard.setCurrency("USD");
		aChargeCard.setMoney(new BigDecimal("4.99"));
		chargeCardList.add(aChargeCard);

		aChargeCard = new ChargeCard();
		aChargeCard.setId("100003");
		aChargeCard.setName("9.99美元充值卡");
		aChargeCard.setDescription("9.99美元280條短信");
		aChargeCard.setCurrency("USD");
		aChargeCard.setMoney(new BigDecimal("9.99"));
		chargeCardList.add(aChargeCard);

		aChargeCard = new ChargeCard();
		aChargeCard.setId("100004");
		aChargeCard.setName("19.99美元充值卡");
		aChargeCard.setDescription("19.99美元600條短信");
		aChargeCard.setCurrency("USD");
		aChargeCard.setMoney(new BigDecimal("19.99"));
		chargeCardList.add(aChargeCard);

	}

	public ClientUser getClientUser() {
		return user;
	}

	public int getStatus() {
		return status;
	}

	public int getConnectionStatus() {
		return connectionStatus;
	}

	public int getNetworkStatus() {
		return networkStatus;
	}
	
	public int getVersionStatus() {
		return versionStatus;
	}

	/**
	 * Keeps the user and sends "email#pass" under the register protocol. Since sendPacket encrypts
	 * this protocol, the request is dropped while no session key exists.
	 */
	public void registerUser(ClientUser user) {
		this.user = user;
		Packet packet = new Packet();
		packet.setType(Packet.PACKET_TYPE_REQUEST);
		packet.setProtocol(Packet.PACKET_PROTOCOL_REGISTERUSER);

		StringBuilder builder = new StringBuilder();
		builder.append(user.getEmail());
		builder.append("#");
		builder.append(user.getPass());
		packet.setPayLoad(builder.toString());

		sendPacket(packet);
	}

	/**
	 * Payload is "id#deviceId", where the device id comes from getUuid (MAC address, else IMEI).
	 */
	public void forgotUser(ClientUser user) {
		this.user = user;
		Packet packet = new Packet();
		packet.setType(Packet.PACKET_TYPE_REQUEST);
		packet.setProtocol(Packet.PACKET_PROTOCOL_FORGOT);

		StringBuilder builder = new StringBuilder();
		builder.append(user.getId());
		builder.append("#");
		builder.append(this.getUuid());
		packet.setPayLoad(builder.toString());
		
		sendPacket(packet);
	}

	/* 获取会话 */
	public Dialog getDialog(String number) {
		return DialogDAO.getDialog(getClientUser().getId(), number, true, this);
	}

	/* 获取会话列表 */
	public List<Dialog> getDialogList() {
		// With no user or no user id, an empty list is returned instead of querying.
		if(getClientUser() == null || getClientUser().getId() == null){
			return new ArrayList<Dialog>();
		}
		// The admin dialog is requested before the list is read, and its result is discarded.
		DialogDAO.getDialog(getClientUser().getId(), IDearConstants.ADMIN_NUMBER, false, this);

		return DialogDAO.getDialogList(getClientUser().getId(), this);
	}

	public void removeDialog(int dialogId) {
		DialogDAO.removeDialog(dialogId, this);
	}

	/**
	 * Looks up the message by its client id and saves status 12. An unknown cid returns before any
	 * broadcast; otherwise the broadcast names the recipient number so the open dialog can
	 * refresh.
	 */
	public void msgSent(String cid) {
		ClientMsg msg = MsgDAO.getMsgByCid(cid, this);
		if (msg != null) {
			msg.setStatus(12);
			MsgDAO.updateMsg(msg, this);
		} else {
			return;
		}

		Intent intent = new Intent(CORE_EVENT);
		intent.putExtra("EventType", CoreEvent.CORE_EVENT_MSGSENT);
		intent.putExtra("Number", msg.getTo());
		sendOrderedBroadcast(intent, null);
	}
	
	public void setStatus(int inStatus){
		this.status = inStatus;
	}

	/**
	 * Inserts or updates by the current user's id, depending on whether that id is already stored.
	 */
	public void saveUser() {
		ClientUser user = UserDAO.getUser(
			this.user.getId(), this);
		if (user != null) {
			UserDAO.updateUser(this.user, this);
		} else {
			UserDAO.insertUser(this.user, this);
		}
	}
						
	public byte[] getSessionKey(){
		return this.sessionKey;
	}

	/**
	 * Keeps the user, allows connecting and wakes the client thread. Version auth and the key
	 * exchange then follow from the connected event.
	 */
	public void connect(ClientUser user) {
		this.user = user;
		client.setToConn(true);
		client.wakeUp();
	}
	
	public void disconnect () {
		// Clears the connect flag before dropping the link, so the client is not left marked to
		// connect.
		client.setToConn(false);
		client.disconnect();
	}

	/**
	 * Linear search over the static card list. It returns the first id match, or null for an
	 * unknown id.
	 */
	public ChargeCard getChargeCard(String chargeCardId) {
		ChargeCard card;
		for (Iterator<ChargeCard> iter = chargeCardList.iterator(); iter
				.hasNext();) {
			card = iter.next();
			if (card.getId().equals(chargeCardId)) {
				return card;
			}
		}
		return null;
	}

	public ArrayList<ChargeCard> getChargeCardList() {
		return chargeCardList;
	}

	/**
	 * Resends every message still waiting for the current user. Each is either expired or sent
	 * with a fresh send time, and each is handled on its own.
	 */
	public void sendAllMsg() {
		List<ClientMsg> unSentMsgList = MsgDAO.getAllWaitSendMsgs(getClientUser().getId(),this);
		Packet packet = null;
		for (Iterator<ClientMsg> iter = unSentMsgList.iterator(); iter.hasNext();) {
			ClientMsg msg = iter.next();
			Calendar c = Calendar.getInstance();
			c.setTime(msg.getSendTime());
			// 超过10分钟未发出的信息置为过期
			c.add(Calendar.MINUTE, 10);
			if(c.getTime().before(GmtDate.newGmtDate())){
				msg.setStatus(13);
				MsgDAO.updateMsg(msg, this);
			}else{
				msg.setSendTime(GmtDate.newGmtDate());
				packet = new Packet();
				packet.setType(Packet.PACKET_TYPE_REQUEST);
				packet.setProtocol(Packet.PACKET_PROTOCOL_SMS);
				// Payload "cid#from#to#base64(content)#sendTimeMillis". Only the content is
				// Base64-encoded here, and the whole payload is encrypted again in sendPacket.
				packet.setPayLoad(msg.getCid()
					+ "#" + msg.getFrom()
					+ "#" + msg.getTo()
					+ "#"
					+ Base64.encode(msg.getContent())
					+ "#" + msg.getSendTime().getTime());
				sendPacket(packet);
			}
		}
	}
	
	/**
	 * Stores the new message first and then calls sendAllMsg, so it goes out together with any
	 * older waiting messages.
	 */
	public void sendMsg(ClientMsg msg) {
		MsgDAO.insertMsg(getClientUser().getId(), msg.getTo(), msg,
				this);
		sendAllMsg();
	}

	/**
	 * Status becomes not-authenticated until the auth response arrives. Payload is "email#pass",
	 * sent encrypted, so a login made before the key exchange finishes is dropped.
	 */
	public void login(ClientUser user) {
		this.user = user;
		status = CORE_STATUS_USERNOTAUTH;
		// 构建认证协议
		Packet newPacket = new Packet();
		newPacket.setType(Packet.PACKET_TYPE_REQUEST);
		newPacket.setProtocol(Packet.PACKET_PROTOCOL_AUTH);
		
		StringBuilder builder = new StringBuilder();
		builder.append(this.user.getEmail());
		builder.append("#");
		builder.append(this.user.getPass());
		newPacket.setPayLoad(builder.toString());
		sendPacket(newPacket);

	}

	/**
	 * Clears the dialog's unread counter only when it is non-zero, then moves each message at
	 * status 20 to status 21 one update at a time.
	 */
	public void readDialogMsg(String dialogNumber) {
		Dialog t_Dialog = DialogDAO.getDialog(getClientUser().getId(), dialogNumber, true, this);
		if ((t_Dialog.getUnreadMsgCount() != 0)) {
			t_Dialog.setUnreadMsgCount(0);
			DialogDAO.updateDialog(t_Dialog,this);
		}
        List<ClientMsg> msgList =  t_Dialog.getMsgList();
        if(msgList != null) {
        	for (ClientMsg msg:msgList) {
        		if(msg.getStatus() == 20) {
        			msg.setStatus(21);
        			MsgDAO.updateMsg(msg,this);
        		}
        	}
        }
	}
	
	/**
	 * Session-key, version-auth and version-check packets go out as plain text because they run
	 * before any key exists. All other protocols are encrypted with the session key and
	 * Base64-encoded, or silently not sent when there is no key.
	 */
	public void sendPacket(Packet packet) {
		if (packet.getProtocol().equals(
			Packet.PACKET_PROTOCOL_SESSIONKEY)
			|| packet.getProtocol().equals(
				Packet.PACKET_PROTOCOL_VERSION_AUTH)
			|| packet.getProtocol().equals(
				Packet.PACKET_PROTOCOL_VERSION_CHECK)) {
			// 不加密，直接发送
		} else {
			if (sessionKey == null) {
				return;
			}
			packet.setPayLoad(new String(Base64.encode(Chipher
				.encrypt(packet.getPayLoad(), sessionKey))));
		}
		client.send(packet);
	}

	/**
	 * Routes every broadcast from this service and its Proclets through sendOrderedBroadcast with
	 * no required permission.
	 */
	public void sendBroadcast(Intent intent) {
		sendOrderedBroadcast(intent, null);
	}

	/* 刷新手机状态 */
	public void refreshNotification(String tips) {
		checkNotification(tips);
	}

	/* 取消手机状态 */
	public void removeNotification() {
		// Id 1 is the only notification id used here, so this removes whatever checkNotification
		// last posted.
		notifyManager.cancel(1);
	}
	
	// 通知窗口处理
	private void checkNotification(String hint) {
		// A non-empty hint is used as the ticker text; an empty hint is replaced by the content
		// text.
		Intent intent = null;
		if (mainPreferences.isNotification()) {
			// 通知窗口设置
			String content = null;
			String title = null;
			List<ClientMsg> t_WaitReadMsgList = new ArrayList<ClientMsg>();

			if(getClientUser() != null)
				t_WaitReadMsgList = MsgDAO.getAllWaitReadMsgs(getClientUser().getId(), this);
			if (t_WaitReadMsgList.isEmpty()) {
				notifyManager.cancel(1);
			} else {
				// 判断通知栏信息是从何而来
				if (t_WaitReadMsgList.size() > 1) {
					// Several unread messages from one dialog open that dialog; unread messages
					// spread over several dialogs open the dialog list.
					int dialogCnt = MsgDAO.getWaitReadDialogCnt(getClientUser().getId(), this);
					// 如果新信息是从单个对话框新增的条数
					if (dialogCnt == 1) {
						String number = (t_WaitReadMsgList.get(0))
								.getFrom();
						if (number.equals(IDearConstants.ADMIN_NUMBER)) {
							title = IDearConstants.ADMIN_NAME;
						} else {
							// Title is the admin name for the admin number, else the contact name,
							// else the raw number. getContactByNumber returns null for numbers
							// that Helper.isChinaMobile rejects.
							Contact contact = getContactByNumber(number);
							if (contact != null) {
								title = contact.getName();
							} else {
								title = number;
							}
						}
						// The content is the unread count followed by a fixed label, for example 3
						// messages give "3" plus that label.
						content = t_WaitReadMsgList.size()+ "条未读信息";
						if (hint.equals("")) {
							hint = content;
						}
						// 修改Intent到对应的Dialog
						intent = new Intent(this,
							DialogActivity.class);
						intent.putExtra("DialogNumber", number);
					} else {
						title = "新信息";
						content = t_WaitReadMsgList.size()
								+ "条未读信息";
						if (hint.equals("")) {
							hint = content;
						}
						intent = new Intent(this,
							DialogListActivity.class);
					}
				} else if (t_WaitReadMsgList.size() == 1) {
					// 新信息是从单个对话框新增的条数为1
					String number = (t_WaitReadMsgList.get(0))
							.getFrom();
					if (number.equals(IDearConstants.ADMIN_NUMBER)) {
						title = IDearConstants.ADMIN_NAME;
					} else {
						Contact contact = getContactByNumber(number);
						if (contact != null) {
							title = contact.getName();
						} else {
							title = number;
						}
					}
					// With exactly one unread message, its text becomes the notification content.
					content = t_WaitReadMsgList.get(0).getContent();
					if (hint.equals("")) {
						hint = content;
					}

					intent = new Intent(this,
						DialogActivity.class);
					intent.putExtra("DialogNumber", number);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// A unique data URI makes each intent differ under Intent.filterEquals, so
				// PendingIntent.getActivity builds a new pending intent instead of reusing an
				// older one with stale extras.
				intent.setData(Uri.parse("foobar://"
					+ SystemClock.elapsedRealtime()));
				sendNotification(hint, title, content, intent);
			}
		}
	}

	public boolean hasWaitReadMsg(int dialogId) {
		return MsgDAO.hasWaitReadMsg(dialogId, this);
	}

	public int getMsgCnt(int dialogId) {
		return MsgDAO.getMsgCnt(dialogId, this);
	}
	
	public List<Contact> getAllContact(){
		return ContactDao.getAllContact(getContentResolver());
		}

	@Override
	public Contact getContactByContactID(String contactID){
		 return ContactDao.getContactByContactID(contactID, getContentResolver());
		}

	@Override
	public Contact getContactByNumber(String number) {
		// Contacts are looked up only for numbers Helper.isChinaMobile accepts; any other number
		// gives null.
		if(Helper.isChinaMobile(number)){
		 return ContactDao.getContactByNumber(number, getContentResolver());
		}
		return null;
	}

	@Override
	public Bitmap getPhoto(String contactId,ContentResolver contentResolver) {
		return ContactDao.getPhoto(contactId,contentResolver);
	}


	@Override
	public List<String> getPhoneListByContactID(String contactID) {
			return ContactDao.getPhoneListByContactID(contactID, getContentResolver());
	}
	
	/**
	 * Payload "deviceId_android_sdk_model_versionCode". The model is URL-encoded after getModel
	 * turns underscores into hyphens, so it cannot add extra '_' separators. If encoding throws,
	 * the model field stays empty.
	 */
	public void sendVersionAuthRequest() {
		String brand = "";
		try {
			brand = URLEncoder.encode(this.getModel(), "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		Packet packet = new Packet();
		packet.setType(Packet.PACKET_TYPE_REQUEST);
		packet.setPayLoad(this.getUuid() + "_" + "android" + "_" + this.getOsVersion()
			+ "_" + brand + "_" + this.getVersionCode());
		packet.setProtocol(Packet.PACKET_PROTOCOL_VERSION_AUTH);

		sendPacket(packet);

		Helper.debug("sendVersionAuthRequest");
	}

	/**
	 * Unlike version auth, this first lets the client connect and wakes it, so a manual check can
	 * start a connection. The packet is still queued through sendPacket without encryption.
	 */
	public void sendVersionCheckRequest() {
		client.setToConn(true);
		client.wakeUp();
		
		String brand = "";
		try {
			brand = URLEncoder.encode(this.getModel(), "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		Packet packet = new Packet();
		packet.setType(Packet.PACKET_TYPE_REQUEST);
		packet.setPayLoad(this.getUuid() + "_" + "android" + "_" + this.getOsVersion()
			+ "_" + brand + "_" + this.getVersionCode());
		packet.setProtocol(Packet.PACKET_PROTOCOL_VERSION_CHECK);

		sendPacket(packet);
	}

	// 获得设备id
	private String getUuid() {
		String uuid = this.getLocalMacAddress();
		if (uuid == null || uuid.trim().equals("")) {
			uuid = this.getIMEI();
		}
		return uuid;
	}

	// 获得设备的mac地址
	private String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	// 获得设备的IMEI
	private String getIMEI() {
		TelephonyManager tm = (TelephonyManager) this
			.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	private String getOsVersion() {
		return Build.VERSION.SDK;
	}

	private String getModel() {
		return Build.MODEL.replaceAll("_", "-");
	}

	/**
	 * A null version means the app is current, so the key exchange starts. Example with lowest 5
	 * and newest 10: code 7 is an optional update that still exchanges keys; code 3 requires an
	 * update, so the link is dropped and no key is made.
	 */
	public void updateVersionInfoForAuth(Version t_Version) {
		if(t_Version == null){
			versionStatus = CORE_VERSION_OK;
			exchangeSessionKey();			
		}else{
			version = t_Version;
			Intent intent = new Intent(CORE_EVENT);
			intent.putExtra("EventType", CoreEvent.CORE_EVENT_VERSION_UPDATE);

			int vc = getVersionCode();
			if (vc < version.getVersionCodeNewest() && vc >= version.getVersionCodeLowest()) {
				// version过老
				versionStatus = CORE_VERSION_OPTIONAL;
				sendBroadcast(intent);
				exchangeSessionKey();

			}else{
				//version丢弃
				versionStatus = CORE_VERSION_UPDATE;
				disconnect();
				sendBroadcast(intent);
			}
		}
	}

	/**
	 * Same version rules as updateVersionInfoForAuth, but no key exchange. A null version
	 * broadcasts the "newest" event instead.
	 */
	public void updateVersionInfoForCheck(Version t_Version) {
		if(t_Version == null){
			Intent intent = new Intent(CORE_EVENT);
			intent.putExtra("EventType", CoreEvent.CORE_EVENT_VERSION_NEWEST);
			sendBroadcast(intent);
			versionStatus = CORE_VERSION_OK;
		}else{
			version = t_Version;
			Intent intent = new Intent(CORE_EVENT);
			intent.putExtra("EventType", CoreEvent.CORE_EVENT_VERSION_UPDATE);

			int vc = getVersionCode();
			if (vc < version.getVersionCodeNewest() && vc >= version.getVersionCodeLowest()) {
				// version过老
				versionStatus = CORE_VERSION_OPTIONAL;
				sendBroadcast(intent);
			}else{
				//version丢弃
				versionStatus = CORE_VERSION_UPDATE;
				disconnect();
				sendBroadcast(intent);
			}
		}
	}

	public Version getVersionInfo() {
		return this.version;
	}
	
	//根据包名，获取版本号
	private int getVersionCode(){
		int versionCode = 0;
		try {	
			versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * The key is stored before it is sent, and the packet carries it RSA-encrypted with
	 * Core.PUBLIC_KEY and Base64-encoded. Any exception is printed and not rethrown.
	 */
	private void exchangeSessionKey () {
		try {
			// 生成会话密钥
			sessionKey = Helper.createSessionKey();
			// 通过RSA进行非对称加密
			String keyData = new String(Base64
				.encode(RSACoder.encryptByPublicKey(sessionKey,
					Core.PUBLIC_KEY)));

			Packet packet = new Packet();
			packet.setType(Packet.PACKET_TYPE_REQUEST);
			packet.setPayLoad(keyData);
			packet.setProtocol(Packet.PACKET_PROTOCOL_SESSIONKEY);
			sendPacket(packet);
		} catch (RuntimeException runtimeEx) {
			runtimeEx.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * No active or unavailable network, or an available but unconnected one, maps to unreachable.
	 * A connected network is split into roaming or connected.
	 */
	public int queryNetworkStatus() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isAvailable()) {
			return CORE_NETWORK_UNREACHABLE;
		}else{
			if (networkinfo.isConnected()){
				if(networkinfo.isRoaming()){
					return CORE_NETWORK_ROAMING;
				}else{
					return CORE_NETWORK_CONNECTED;
				}
			}else{
				return CORE_NETWORK_UNREACHABLE;
			}
		}
	}

	/**
	 * Empty payload, sent encrypted, so the balance request needs a session key.
	 */
	public void sendBalanceRequest() {
		Packet packet = new Packet();
		packet.setType(Packet.PACKET_TYPE_REQUEST);
		packet.setPayLoad("");
		packet.setProtocol(Packet.PACKET_PROTOCOL_BALANCE);
		sendPacket(packet);
	}
	
	/**
	 * Posts under id 1, replacing any earlier notification. Sound and vibration are added only if
	 * the last notification was at least 3 seconds ago and the matching preference is on.
	 */
	private void sendNotification(String hint,String title,String content,Intent intent){
		Notification notification = new Notification(R.drawable.notification,
				hint, System.currentTimeMillis());
		// 点击通知啦时的Intent
		notification.setLatestEventInfo(this, title, content,
				PendingIntent.getActivity(this, 0, intent, 0));
		// 检查是否开启“震动、铃声”,继续则关闭“震动、铃声”
	
		if (!notificationContinual()) {
			if (mainPreferences.isSound()) {
				// 声音通知
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.sound = Uri
						.parse("file:///sdcard/notification/ringer.mp3");
				notification.sound = Uri.withAppendedPath(
						MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6");
			}
			if (mainPreferences.isVibrate()) {
				// 震动通知，需要VIBRATE permission
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
		}
	
		notifyManager.notify(1, notification);
	}
	
	// 距上次通知不足3秒时视为连续通知
	private boolean notificationContinual(){
		boolean continual = false; 
		if(notificationCheckDate == null){
			continual = false; 
		}else{
			Calendar c = Calendar.getInstance();
	        c.setTime(notificationCheckDate);
	        c.add (Calendar.SECOND, 3);
	        if(c.getTime().after(new Date())){
	        	continual = true;
	        }else{
	        	continual = false; 
	        }
		}
		
		notificationCheckDate = new Date();
		
		return continual;
	}
		
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Lets a bound activity in the same process get the running service as its Core interface.
	 */
	public class LocalBinder extends Binder {
		public Core getService() {
			return CoreService.this;
		}
	}
    
}
