/*
 * Shared base for the app's screens. On creation it registers a receiver for core event
 * broadcasts, then starts and binds the background core service. It routes service readiness, loss
 * and events to overridable hooks. Once the core is bound, resume and status events re-check the
 * user's state, redirecting to the login or home screen, and the window title is rebuilt from the
 * user, connection and network state. When the core reports a newer version, an upgrade dialog
 * offers a direct download: a worker thread fetches the package and reports progress to the UI
 * thread through handler messages, and on completion the installer is launched. getCore returns
 * null until binding completes.
 */
package com.dorvidex.idear.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.dorvidex.idear.Helper;
import com.dorvidex.idear.bo.Version;
import com.dorvidex.idear.service.Core;
import com.dorvidex.idear.service.CoreEvent;
import com.dorvidex.idear.service.CoreService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class BaseActivity extends Activity {
    
     //下载消息类型
    public static final int download_finish = 0;
    public static final int download_refresh = 1;
    public static final int download_failed = 2;
    /**
     * Runs on the thread that built the activity, so the download thread's progress, failure and
     * finish messages reach pBar and the toast on the UI thread; pBar is always created in the
     * positive-button handler before downFile can send anything.
     */
    private Handler handler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case download_finish:
                    pBar.cancel();//关闭bar
                    // Opens the installer for the downloaded file and closes this screen.
                    BaseActivity.this.update();
                    break;
                case download_refresh:
                    // obj is the text built by the download thread, e.g. "正在下载...(2048/10000)".
                    pBar.setMessage((String)msg.obj);//刷新进度
                    break;
                case download_failed:
                    pBar.cancel();
                    Toast.makeText(BaseActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
            }
        }
    };
    
    /**
     * Captured when the dialog is built; the positive button reads its URL later, after the dialog
     * has closed.
     */
    private Version version = null;
	/**
	 * Non-null while an upgrade dialog is open; the dismiss listener resets it, and onCoreEvent
	 * and checkUserStatus test it so that a second upgrade dialog is never stacked on the first.
	 */
	public Dialog dialog = null;
	public ProgressDialog pBar;

    
    /**
     * Set when binding completes and cleared on disconnect; every use in these files goes through
     * a null check or runs from onServiceReady.
     */
    private Core core;
    private ServiceConnection serviceConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            core = ((CoreService.LocalBinder) binder).getService();
            // Called only after core is assigned, so overrides of the hook can use getCore
            // directly.
            onServiceReady();
        };

        @Override
        public void onServiceDisconnected(ComponentName className) {
            core = null;
            onServiceGone();
        };
    };
    
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The event type travels as the int extra "EventType", and is -1 when the extra is
            // absent.
            onCoreEvent(new CoreEvent(intent.getIntExtra("EventType",
                    -1), intent));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the service starts so that broadcasts are already received while
        // binding is under way; onDestroy unregisters it.
        registerReceiver(eventReceiver, new IntentFilter(Core.CORE_EVENT));
        // Starting as well as binding keeps the service alive after onDestroy unbinds; the binder
        // arrives later, asynchronously, in serviceConn.
        startService(new Intent(this, CoreService.class));
        bindService(new Intent(this, CoreService.class), serviceConn,
                Context.BIND_AUTO_CREATE);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	//友盟
    	MobclickAgent.onResume(this);
    	//检查用户状态
    	checkUserStatus();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        //友盟
    	MobclickAgent.onPause(this);
    }

    protected Core getCore() {
        return core;
    }

    /*
     * Activity可以重定义的//
     */
    // 服务准备完成或服务关闭时被调用
    protected void onServiceReady() {
    	// Subclasses that override this hook call super so that the title and the status redirect
    	// still happen.
    	refreshTitle();
    	checkUserStatus();
    }

    protected void onServiceGone() {
    }

    // 后台发生信息后会被调用
    protected void onCoreEvent(CoreEvent event) {
        if(event.getType() == CoreEvent.CORE_EVENT_CONNECTION) {
            refreshTitle();
        }else if(event.getType() == CoreEvent.CORE_EVENT_STATUS) {
        	refreshTitle();
        	checkUserStatus();
        }else if(event.getType() == CoreEvent.CORE_EVENT_VERSION_UPDATE) {
        	// A version-update event is ignored while an upgrade dialog is already open.
        	if(dialog == null) {
                //显示升级对话框
        		showUpdateDialog(this);
        	}
        }else if(event.getType() == CoreEvent.CORE_EVENT_VERSION_NEWEST) {
            Toast.makeText(BaseActivity.this, "目前安装的是最新版本", Toast.LENGTH_LONG).show();
        }else if(event.getType() == CoreEvent.CORE_EVENT_BALANCE_OK) {
            Toast.makeText(BaseActivity.this, "查询余额请求已发送，稍后您将收到亲友短信客服发来的余额信息", Toast.LENGTH_LONG).show();
        }else if(event.getType() == CoreEvent.CORE_EVENT_BALANCE_FAILED) {
            Toast.makeText(BaseActivity.this, "查询余额请求发送失败，请稍后再试", Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * A forced update shows the upgrade dialog first. Every screen except login, forgot, register
     * and home is then redirected: a failed authentication goes to login and no user goes to home.
     * The current screen is finished so that Back does not return to it. The exempt screens are
     * the redirect targets and their flows, so they never bounce to themselves.
     */
    private void checkUserStatus() {
    	if(getCore() != null) {
    		if(getCore().getVersionStatus() == Core.CORE_VERSION_UPDATE) {
	    		if(dialog == null) {
	    			//显示强制升级对话框
	    			showUpdateDialog(this);
	    		}
	    	}
    		Intent intent = null;
    		if(!(this instanceof LoginActivity) && 
    				!(this instanceof ForgotActivity) && 
    				!(this instanceof RegisterActivity) && 
    				!(this instanceof HomeActivity)) {
    			if(getCore().getStatus() == Core.CORE_STATUS_USERAUTHFAILED) {
    				intent = new Intent();
    				intent.setClass(this, LoginActivity.class);
        			startActivity(intent);
        			finish();
    			}else if(getCore().getStatus() == Core.CORE_STATUS_NOUSER) {
    				intent = new Intent();
    				intent.setClass(this, HomeActivity.class);
        			startActivity(intent);
        			finish();
    			}
    		}
    	}
    }
    
    /**
     * Title = app name + roaming tag + connection text + user status; unmatched states leave that
     * piece empty. E.g. roaming, connected, auth OK, user id 42 gives "iDear亲友短信 [正在漫游]已连接 认证通过
     * UID:42".
     */
    protected void refreshTitle() {
    	if(getCore() != null) {
    		String status = "";
        	if(getCore().getStatus() == Core.CORE_STATUS_NOUSER) {
        		status = "无用户";
        	}else if(getCore().getStatus() == Core.CORE_STATUS_USERNOTAUTH) {
        		status = "未认证";
        	}else if(getCore().getStatus() == Core.CORE_STATUS_USERAUTHOK) {
        		status = "认证通过 UID:" + getCore().getClientUser().getId();
        	}else if(getCore().getStatus() == Core.CORE_STATUS_USERAUTHFAILED) {
        		status = "认证失败";
        	}
        	String conn_status = "";
        	if(getCore().getConnectionStatus() == Core.CORE_CONNECTION_CONNECTED){
        		conn_status = "已连接 ";
        	}else if(getCore().getConnectionStatus() == Core.CORE_CONNECTION_CONNECTING) {
        		conn_status = "正在连接... ";
        	}else if(getCore().getConnectionStatus() == Core.CORE_CONNECTION_DISCONNECTED) {
        		conn_status = "未连接 ";
        	}
        	String roam_status = "";
        	if(getCore().getNetworkStatus() == Core.CORE_NETWORK_UNREACHABLE) {
        		roam_status = "";
        	}else if(getCore().getNetworkStatus() == Core.CORE_NETWORK_CONNECTED) {
        		roam_status = "";
        	}else if(getCore().getNetworkStatus() == Core.CORE_NETWORK_ROAMING) {
        		roam_status = "[正在漫游]";
        	}
        	setTitle("iDear亲友短信 " + roam_status + conn_status + status);
    	}
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the binding and the receiver registered in onCreate; the started service itself
        // keeps running.
        unbindService(serviceConn);
        unregisterReceiver(eventReceiver);
    }
    
    /**
     * Builds the upgrade message from the core's version info. The notice and the changelog are
     * appended only when they are non-blank. A forced update (CORE_VERSION_UPDATE) changes the
     * wording and leaves out the "later" button, so only the two upgrade choices remain.
     */
    private void showUpdateDialog(final Context context) {
    	if(getCore() != null) {
	    	version = getCore().getVersionInfo();
	    	String t_Message = "";
	    	if(getCore().getVersionStatus() == Core.CORE_VERSION_UPDATE) {
	    		t_Message = "您的版本太旧，无法继续使用，请升级\n\n";
	    	}else {
	    		t_Message = "有新的版本，请升级\n\n";
	    	}
	    	t_Message += "最新版本" + version.getVersionName() + "，文件大小" + version.getSize();
	    	if(version.getNotice() != null && !version.getNotice().trim().equals("")) {
	    		t_Message += "\n\n重要提示：\n";
	    		t_Message += version.getNotice();
	    	}
	    	if(version.getLog() != null && !version.getLog().trim().equals("")) {
	    		t_Message += "\n\n更新日志：\n";
	    		t_Message += version.getLog();
	    	}
	        AlertDialog.Builder t_Builder = new AlertDialog.Builder(context);
	        t_Builder.setTitle("软件升级");
	        t_Builder.setMessage(t_Message);
	        t_Builder.setPositiveButton("官方升级", new DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Created here and shown by downFile, so the handler always finds pBar set
					// before any message arrives.
					pBar = new ProgressDialog(context);    //进度条，在下载的时候实时更新进度
			        pBar.setTitle("正在下载");
			        pBar.setMessage("请稍等...");
			        pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			        downFile(version.getUrl());
				}
	            
	        });
	        t_Builder.setNeutralButton("市场升级", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the app store search for this package instead of downloading directly.
                    Uri uri = Uri.parse("market://search?q=pname:com.dorvidex.idear");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                
            });
	        if(getCore().getVersionStatus() != Core.CORE_VERSION_UPDATE) {
		        t_Builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
		            
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if(dialog != null) {
		                    dialog.dismiss();
		                }
					}
					
		        });
	        }
	        dialog = t_Builder.create();
	        // Resetting the field on dismiss lets a later event or status check show the dialog
	        // again.
	        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dismissedDialog) {
					dialog = null;
				}
	        	
	        });
	        dialog.show();
    	}
    }
    
    /* 下载函数 */
    private void downFile(final String url) {
        // Shows the spinner, then runs the blocking HTTP GET off the UI thread and streams the
        // body to a fixed file in chunks of up to 1024 bytes. After each chunk it posts the bytes
        // so far over Content-Length, which is negative when the server gives no length. E.g. a
        // 3000-byte body read as 1024+1024+952 posts 1024/3000, 2048/3000 and 3000/3000.
        pBar.show();
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    long length = entity.getContentLength();
                    Message message = new Message();
                    message.what = download_refresh;
                    message.obj = "正在下载...(0/" + length + ")";
                    BaseActivity.this.handler.sendMessage(message);
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if(is != null) {
                        File file = new File("/sdcard/iDear.apk");
                        fileOutputStream = new FileOutputStream(file);
                        byte[] b = new byte[1024];
                        int charb = -1;
                        int count = 0;
                        while((charb = is.read(b)) != -1) {
                            fileOutputStream.write(b, 0, charb);
                            count += charb;
                            message = new Message();
                            message.what = download_refresh;
                            message.obj = "正在下载...(" + count + "/" + length + ")";
                            BaseActivity.this.handler.sendMessage(message);
                        }
                    }
                    fileOutputStream.flush();
                    if(fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    // The finish message is sent only after the file is closed, so the installer
                    // sees the complete package.
                    down();
                }catch(ClientProtocolException e) {
                	e.printStackTrace();
                	Message message = new Message();
                    message.what = download_failed;
                    message.obj = "下载失败，错误信息：" + e.getMessage();
                    BaseActivity.this.handler.sendMessage(message);
                }catch(IOException e) {
                	e.printStackTrace();
                	Message message = new Message();
                    message.what = download_failed;
                    message.obj = "下载失败，错误信息：" + e.getMessage();
                    BaseActivity.this.handler.sendMessage(message);
                }
            }
            
        }.start();
    }
    
    //下载完成后，通知handle进行下载完成处理
    private void down() {
        Helper.debug("down");
        // download_finish carries no payload; the handler then calls update.
        handler.sendEmptyMessage(download_finish);
    }
    
    //在handler中回调
    private void update() {
    	// Points the viewer at the downloaded file with the package-archive MIME type so the
    	// system installer handles it, then finishes this screen.
    	Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File("/sdcard/iDear.apk")), "application/vnd.android.package-archive");
		startActivity(intent);
		finish();
    }
    
}
