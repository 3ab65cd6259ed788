/*
 * Entry point for host apps. connect validates the environment step by step and then starts
 * PushService, while the alias and message-pause methods only send PushService an Intent whose
 * "action" extra names the command. Validation checks network, appkey meta-data, declared
 * receivers, requested permissions, native library and declared services in that order, and stops
 * at the first failure. Some failures throw PushException to the caller; others show a toast and
 * turn into a false return.
 */
package com.syvodor.push.tool;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.syvodor.push.exception.PushException;
import com.syvodor.push.service.PushService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 推送的主要接口类.
 * 
 * 
 */
public class PushManager {
	/**
	 * Created on the first getInstance call and kept for the process; the class holds no other
	 * instance state.
	 */
	private static PushManager instance;

	/**
	 * Each entry is "fully qualified name#label". The checks split on '#' and show the label in
	 * the missing-item message, so names must not contain '#'.
	 */
	private static final String[] requiredServices = { "com.syvodor.push.service.PushService#推送服务" };

	/**
	 * Same "name#label" form as requiredServices; names are matched exactly against the app's
	 * requested permissions.
	 */
	private static final String[] requiredPermissions = {

			"android.permission.INTERNET#网络访问权限",

			"android.permission.READ_PHONE_STATE#获取手机IMEI权限",

			"android.permission.ACCESS_NETWORK_STATE#获取网络状态权限" };

	private static final String[] requiredReceivers = { "com.syvodor.push.receiver.CheckConnectRecevier#心跳广播接收器" };

	/**
	 * Network, appkey and native-library failures throw PushException. A missing permission also
	 * escapes as a PushException from checkPermissions, while missing receivers or services give
	 * false because those checks catch their own exception.
	 */
	private boolean verifyEnvironment(Context c) throws PushException {
		// 1.判断手机网络可用性
		boolean isNetworkAvaiable = Tool.NetworkDetector(c);
		if (!isNetworkAvaiable) {
			throw new PushException("请确认您的网络是否开启!");
		} else {
			// 2.判断AndroidManifest.xml的appkey配置是否正确
			boolean isCheckAppKey = false;
			String key = Tool.getMetaDataByKey(c, "appkey");
			if (key != null && key.length() > 0) {
				isCheckAppKey = true;
			}
			if (!isCheckAppKey) {
				Toast.makeText(c, "请确认您AndroidManifest.xml内部是否成功配置appkey", Toast.LENGTH_LONG)
						.show();
				throw new PushException("请确认您AndroidManifest.xml内部是否成功配置appkey");
			} else {
				// 3.判断AndroidManifest.xml的receiver和权限是否配置正确
				boolean isManifest = checkReceivers(c) && checkPermissions(c);
				if (!isManifest) {
					return false;
				} else {

					// 4.判断so是否加载正常
					boolean isSuccessSO = Client.loadNativeLib();
					if (!isSuccessSO) {
						Toast.makeText(c,
								"请确认您的armeabi/liblptcpjin.so文件是否存在,位置是否正确", Toast.LENGTH_LONG)
								.show();
						throw new PushException(
								"请确认您的armeabi/liblptcpjin.so文件是否存在,位置是否正确");
					} else {
						// 5.判断service是否配置正确
						boolean isCheck = false;
						if (isSuccessSO) {
							isCheck = checkServices(c);
							if (!isCheck) {
								return false;
							} else {
								return true;
							}
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * 验证AndroidManifest.xml中的service标签是否正确配置.
	 * 
	 * <p>
	 * Description: 验证AndroidManifest.xml中的service标签是否正确配置
	 * 
	 * @param c
	 *            上下文
	 */
	private static boolean checkServices(Context c) {
		PackageManager pm = c.getPackageManager();
		try {
			// ServiceInfo.name holds the fully qualified class name, so the required entries must
			// use full names.
			ServiceInfo[] services = pm.getPackageInfo(c.getPackageName(),
					PackageManager.GET_SERVICES).services;

			Map<String, String> serviceMap = new HashMap<String, String>();

			// 循环进行筛选
			for (int i = 0; i < requiredServices.length; i++) {
				String[] arr = requiredServices[i].split("#");
				serviceMap.put(arr[0], arr[1]);
			}

			if (services != null && services.length > 0) {
				for (int i = 0; i < services.length; i++) {
					// Removing every declared name leaves in the map only the required services
					// that are absent. For example, declaring com.syvodor.push.service.PushService
					// empties the map, and the method returns true.
					serviceMap.remove(services[i].name);
				}
				if (serviceMap.size() > 0) {
					for (String msg : serviceMap.keySet()) {
						Toast.makeText(c,
								"缺少" + serviceMap.get(msg) + "[" + msg + "]", Toast.LENGTH_LONG)
								.show();

						// The throw leaves the loop after the first missing entry and is caught
						// below, so the caller sees only false plus the toast.
						throw new PushException("缺少" + serviceMap.get(msg) + "["
								+ msg + "]");
					}
					return false;
				}
			} else {
				// A package with no services reports the first required one as missing, with the
				// same throw-and-catch result.
				for (String msg : serviceMap.keySet()) {
					Toast.makeText(c,
							"缺少" + serviceMap.get(msg) + "[" + msg + "]", Toast.LENGTH_LONG)
							.show();
					throw new PushException("缺少" + serviceMap.get(msg) + "["
							+ msg + "]");
				}
				return false;
			}
		} catch (Exception e) {
			// 上面抛出的PushException也在此处被捕获
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 校验AndroidManifest.xml中的receiver是否正确配置
	 * 
	 * <p>
	 * Description: 校验AndroidManifest.xml中的receiver是否正确配置
	 * 
	 * @param c
	 *            上下文
	 */
	private static boolean checkReceivers(Context c) {
		try {
			ActivityInfo[] receivers = null;
			PackageManager manager = c.getPackageManager();
			PackageInfo packageInfo = manager.getPackageInfo(
					c.getPackageName(), PackageManager.GET_RECEIVERS);
			receivers = packageInfo.receivers;
			Map<String, String> rMap = new HashMap<String, String>();
			for (int i = 0; i < requiredReceivers.length; i++) {
				String[] arr = requiredReceivers[i].split("#");
				rMap.put(arr[0], arr[1]);
			}
			// With no receivers declared, the first required receiver is reported and the
			// exception is caught below, giving false.
			if (receivers == null || receivers.length == 0) {
				for (String msg : rMap.keySet()) {
					Toast.makeText(c,
							"缺少" + rMap.get(msg) + "[" + msg + "]", Toast.LENGTH_LONG).show();
					throw new PushException("缺少" + rMap.get(msg) + "[" + msg
							+ "]");
				}
				return false;
			} else {
				for (int i = 0; i < receivers.length; i++) {
					// Entries left after removing the declared receiver names are the missing
					// ones; a match needs the full class name.
					rMap.remove(receivers[i].name);
				}
				if (rMap.size() > 0) {
					for (String msg : rMap.keySet()) {
						Toast.makeText(c,
								"缺少" + rMap.get(msg) + "[" + msg + "]", Toast.LENGTH_LONG)
								.show();
						throw new PushException("缺少" + rMap.get(msg) + "["
								+ msg + "]");
					}
					return false;
				}
			}
		} catch (Exception e) {
			// 上面抛出的PushException也在此处被捕获
			e.printStackTrace();
			return false;
		}
		return true;

	}

	/**
	 * 校验推送权限的合法性
	 * 
	 * <p>
	 * Description: 校验推送权限的合法性
	 * 
	 * @param c
	 *            上下文
	 * @throws PushException
	 */
	private static boolean checkPermissions(Context c) throws PushException {
		try {
			PackageManager pm = c.getPackageManager();
			PackageInfo info = pm
					.getPackageInfo(c.getPackageName(),
							PackageManager.GET_PERMISSIONS);
			// requestedPermissions lists the uses-permission entries and can be null when none are
			// declared.
			String[] permissions = info.requestedPermissions;
			Map<String, String> rMap = new HashMap<String, String>();
			for (int i = 0, len = requiredPermissions.length; i < len; i++) {
				String[] arr = requiredPermissions[i].split("#");
				rMap.put(arr[0], arr[1]);
			}
			if (permissions == null || permissions.length == 0) {
				for (String msg : rMap.keySet()) {
					Toast.makeText(c,
							"缺少" + rMap.get(msg) + "[" + msg + "]", Toast.LENGTH_LONG)
							.show();
					throw new PushException("缺少" + rMap.get(msg) + "["
							+ msg + "]");
				}
				return false;
			}

			else {
				for (int i = 0; i < permissions.length; i++) {
					// Strings match exactly, so a permission listed in another case still counts
					// as missing.
					rMap.remove(permissions[i]);
				}
				if (rMap.size() > 0) {
					for (String msg : rMap.keySet()) {
						Toast.makeText(c,
								"缺少" + rMap.get(msg) + "[" + msg + "]", Toast.LENGTH_LONG)
								.show();
						// Unlike the receiver and service checks, this exception is not caught
						// here and propagates through verifyEnvironment to connect's caller.
						throw new PushException("缺少" + rMap.get(msg) + "["
								+ msg + "]");
					}
					return false;
				}

			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 获取推送服务接口实例对象
	 * 
	 * <p>
	 * Description: 获取推送服务接口实例对象
	 * 
	 * @return
	 */
	public static PushManager getInstance() {
		// Builds the instance on the first call; later calls return the same object.
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * 对当前用户绑定别名操作
	 * 
	 * <p>
	 * Description: 对当前用户绑定别名操作
	 * 
	 * @param context
	 *            上下文
	 * @param alias
	 *            用户别名
	 */
	public void bindAlias(Context context, String alias) {
		try {
			// The alias is URL-encoded as UTF-8 before it is sent; if encoding fails, the raw
			// alias goes through unchanged.
			alias = URLEncoder.encode(alias, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Intent service = new Intent(context, PushService.class);
		Bundle extras = new Bundle();
		// The command travels in the "action" extra, so this exact string is what the service
		// receives.
		extras.putString("action", "ACTION_BINDALAIS");
		extras.putString("alias", alias);
		service.putExtras(extras);
		context.startService(service);
	}

	/**
	 * 解绑别名
	 * 
	 * <p>
	 * Description: 解绑别名
	 * 
	 * @param context
	 *            上下文
	 */
	public void clearAlias(Context context) {
		// An empty alias encodes to an empty string, so clearing is a bind with "" rather than a
		// separate command.
		bindAlias(context, "");
	}

	/**
	 * 连接推送服务器
	 * 
	 * <p>
	 * Description: 连接推送服务器
	 * 
	 * @param context
	 *            上下文
	 * @return 是否连接成功
	 * @throws PushException
	 */
	public boolean connect(Context context) throws PushException {
		Logger.debugIfShown("Service", "[ZYpushInterface] checkAndroidManifest.xml");
		// Exceptions from verifyEnvironment are not caught here and reach the caller; a false
		// result means a receiver or service check failed.
		boolean isVerifyEnvironment = verifyEnvironment(context);
		if (!isVerifyEnvironment) {
			return false;
		} else {
			// Set before the service starts; this overload always enables auto-reconnect.
			Consts.isReAutoConnect = true;// 设置允许自动
			// 开启推送服务
			context.startService(new Intent(context, PushService.class));
			return true;
		}
	}

	public boolean connect(Context context, boolean isReAutoConnect)
			throws PushException {
		Logger.debugIfShown("Service", "[ZYpushInterface] checkAndroidManifest.xml");

		boolean isVerifyEnvironment = verifyEnvironment(context);
		if (!isVerifyEnvironment) {
			return false;
		}else{
			// Same flow as connect(Context), except that the caller chooses the auto-reconnect
			// flag.
			Consts.isReAutoConnect=isReAutoConnect;//设置允许自动
			//开启推送服务
			context.startService(new Intent(context,PushService.class));
			return true;
		}
		
	}

	/**
	 * 开启或取消暂停消息处理的处理
	 * 
	 * <p>
	 * Description: 开启或取消暂停消息处理的处理
	 * 
	 * @param context
	 *            上下文
	 * @param isStopMessage
	 *            true or false
	 */
	public void isStopMessage(Context context, boolean isStopMessage) {
		// true sends "STOPMESSAGE" and false sends "STARTMESSAGE"; each call starts PushService,
		// or delivers to the running instance, with just that extra.
		if (isStopMessage) {
			Intent service = new Intent(context, PushService.class);
			Bundle extras = new Bundle();
			extras.putString("action", "STOPMESSAGE");
			service.putExtras(extras);
			context.startService(service);
		} else {
			Intent service = new Intent(context, PushService.class);
			Bundle extras = new Bundle();
			extras.putString("action", "STARTMESSAGE");
			service.putExtras(extras);
			context.startService(service);
		}
	}

	/**
	 * 处理debug模式
	 * 
	 * <p>
	 * Description: 处理debug模式
	 * 
	 * @param display
	 *            true or false
	 */
	public void setLogDisplay(boolean display) {
		// The notice is logged before IS_SHOW_LOG is updated.
		if (display) {
			Logger.debugIfShown("Service", "[ZYPushInterface] 显示调试日志...");
		} else {
			Logger.debugIfShown("Service", "[ZYPushInterface] 不显示调试日志...");
		}
		Consts.IS_SHOW_LOG = display;
	}

}
