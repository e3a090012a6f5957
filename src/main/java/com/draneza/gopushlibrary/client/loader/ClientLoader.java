/*
 * Keeps the push client's settings in a properties file in the app's private files directory and
 * mirrors them into a ClientDefinition. initDef copies the bundled default file on first run and
 * loads it once into the shared static Properties. It then overwrites host, port, clientKey and
 * clientSecret from manifest meta-data and copies every matching property into the definition by
 * reflection. Each setter rewrites the whole file and refreshes tempClientDef, while the getters
 * read the cached Properties. A separate "state" file records whether the service was forcibly
 * stopped.
 */
package com.draneza.gopushlibrary.client.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.draneza.gopushlibrary.client.definition.ClientDefinition;
import com.draneza.gopushlibrary.service.GoPushCli;
import com.draneza.gopushlibrary.utils.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Properties;

public class ClientLoader {
	
	/**
	 * Shared by every getter and setter; it stays null until loadConfig manages to open the file.
	 */
	private static Properties prop;
	
	public static Context mContext;
	
	public static String FileName = "client_config.properties";
	
	/**
	 * Definition passed to initDef, refreshed in place by each updataConfig call; if it is null,
	 * the refreshed copy is created and then dropped.
	 */
	public static ClientDefinition tempClientDef;
	
	/**
	 * The order matters: the file must exist before loadConfig reads it, and tempClientDef and
	 * prop must be set before the manifest loaders, whose setters write through prop and refresh
	 * tempClientDef. The result is clientDef itself, or a new definition when clientDef is null.
	 */
	public static ClientDefinition initDef(Context context,ClientDefinition clientDef) {
		mContext = context;
		copyConfig(FileName);
		tempClientDef = clientDef;
		loadConfig();
		loadHostAndPort();
		loadKeyAndSecret();
		return reflectLoadDef(clientDef);
	}
	
	private static void loadHostAndPort() {
		try {
			ApplicationInfo appInfo = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			// A missing key gives the text "null", which is stored as it is; an app with no
			// meta-data at all leaves metaData null and lands in the NullPointerException branch.
			String host = String.valueOf(appInfo.metaData.get("host"));
			String port = String.valueOf(appInfo.metaData.get("port"));
			setHost(mContext, host);
			setPort(mContext, port);
			Logger.i("GoPushManage_ClientLoader","消息推送获取清单host成功--->"+host);

		} catch (PackageManager.NameNotFoundException e) {
			Logger.e("GoPushManage_ClientLoader","消息推送获取应用PackageName失败");
			e.printStackTrace();
		} catch (NullPointerException e) {
			Logger.e("GoPushManage_ClientLoader","消息推送获取清单host失败，请检查清单文件中是否设置host和port");
			e.printStackTrace();
		}
	}

	private static void loadKeyAndSecret() {
		try {
			ApplicationInfo appInfo = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			// Handled like loadHostAndPort: an absent key is stored as the text "null".
			String clientKey = String.valueOf(appInfo.metaData.get("clientKey"));
			String clientSecret = String.valueOf(appInfo.metaData.get("clientSecret"));
			setClientKey(mContext, clientKey);
			setClientSecret(mContext, clientSecret);
			Logger.i("GoPushManage_ClientLoader","消息推送获取key成功--->"+clientKey);

		} catch (PackageManager.NameNotFoundException e) {
			Logger.e("GoPushManage_ClientLoader","消息推送获取应用PackageName失败");
			e.printStackTrace();
		} catch (NullPointerException e) {
			Logger.e("GoPushManage_ClientLoader","消息推送获取key失败，请检查清单文件中是否设置clientKey和clientSecret");
			e.printStackTrace();
		}
	}

	
	/**
	 * Only fields whose names are property keys are touched. Long and int fields are parsed from
	 * the text, and any other type gets the stored object directly, so a long field mid with the
	 * entry mid=42 becomes 42. Any failure, such as a non-numeric value, is ignored and leaves
	 * that field as it was, while the remaining fields still load.
	 */
	private static ClientDefinition reflectLoadDef(ClientDefinition clientDef) {
		Field[] fields = ClientDefinition.class.getDeclaredFields();
		if(clientDef==null){
			clientDef = new ClientDefinition();
		}
		for (int i = 0; i < fields.length; i++) {
			if (prop.containsKey(fields[i].getName())) {
				fields[i].setAccessible(true);
				try {
					Class<?> clazz = fields[i].getType();
					if (clazz == long.class) {
						fields[i].set(clientDef, Long.parseLong((String) prop.get(fields[i].getName())));
					} else if (clazz == int.class) {
						fields[i].set(clientDef, Integer.parseInt((String) prop.get(fields[i].getName())));
					} else {
						fields[i].set(clientDef, prop.get(fields[i].getName()));
					}
				} catch (Exception e) {
				}
			}
		}
		return clientDef;
	}
	
	/**
	 * Stores a received id under the key chosen by mtype and in the matching definition field,
	 * then rewrites the file. openFileOutput in private mode replaces the file, so store has to
	 * write every property, not just the changed one. Parse and IO errors reach the caller.
	 */
	public static void updateProperty(String value,int mtype,ClientDefinition clientDef) throws Exception {
		OutputStream os = mContext.openFileOutput(FileName, Context.MODE_PRIVATE);
		PrintStream ps = new PrintStream(os);
		
		prop.setProperty(chooseType(mtype), value);
		setClientDef(mtype,clientDef,value);
		
		prop.store(ps, "");
		ps.close();
	}
	
	/**
	 * mtype 0, 1 and 2 set mid, pmid and gid; any other value changes nothing here, although
	 * chooseType still maps it to gid.
	 */
	private static void setClientDef(int mtype, ClientDefinition clientDef, String value) {
		switch (mtype) {
		case 0:
			clientDef.setMid(Long.parseLong(value));
			break;
		case 1:
			clientDef.setPmid(Long.parseLong(value));
			break;
		case 2:
			clientDef.setGid(Long.parseLong(value));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Example: mtype 1 gives "pmid", while 2 and any unknown code such as 7 give "gid".
	 */
	private static String chooseType(int mtype) {
		String key = "";
		switch (mtype) {
		case 0:
			key = "mid";
			break;
		case 1:
			key = "pmid";
			break;
		default:
			key = "gid";
			break;
		}
		return key;
	}
	
	public static void setHost(Context context,String host){
		updataConfig(context, "host", host);
	}
	
	public static void setPort(Context context,String port){
		updataConfig(context, "port", port);
	}
	
	/**
	 * destory marks the client disconnected first, because reStart only reconnects in that state.
	 */
	public static void setHeartbeat(Context context,int heartbeat,GoPushCli goPushCli){
		updataConfig(context, "heartbeat", String.valueOf(heartbeat));
		if(goPushCli!=null){
			goPushCli.destory();
			goPushCli.reStart();
		}
	}
	
	public static void setUidKey(Context context,String uidKey){
		updataConfig(context, "key", uidKey);
	}
	
	public static void setClientKey(Context context,String clientKey){
		updataConfig(context, "clientKey", clientKey);
	}
	
	public static void setClientSecret(Context context,String clientSecret){
		updataConfig(context, "clientSecret", clientSecret);
	}
	
	/**
	 * Opens the file before changing the property, so if opening fails the cached value stays as
	 * it was, yet tempClientDef is still refreshed from the current properties. IO errors are only
	 * printed.
	 */
	private static void updataConfig(Context context,String key,String value) {
		OutputStream os;
		try {
			os = context.openFileOutput(FileName, Context.MODE_PRIVATE);
			PrintStream ps = new PrintStream(os);
			prop.setProperty(key, value);
			prop.store(ps, "");
			ps.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		reflectLoadDef(tempClientDef);
	}
	
	/**
	 * Getters return the cached in-memory values; loadConfig reads the file only while prop is
	 * null.
	 */
	public static String getUidKey() {
		loadConfig();
		return prop.getProperty("key");
	}
	
	public static String getClientKey() {
		loadConfig();
		return prop.getProperty("clientKey");
	}
	public static String getClientSecret() {
		loadConfig();
		return prop.getProperty("clientSecret");
	}
	
	public static String getHeartBeat(){
		loadConfig();
		return prop.getProperty("heartbeat");
	}
	
	public static String getHost(){
		loadConfig();
		return prop.getProperty("host");
	}
	
	public static String getPort(){
		loadConfig();
		return prop.getProperty("port");
	}
	
	/**
	 * If the file cannot be opened, prop stays null and a later call tries again; if reading fails
	 * after prop is created, the partial set is kept and never reloaded.
	 */
	private static void loadConfig() {
		try {
			if (prop == null) {
				InputStream is = mContext.openFileInput(FileName);
				prop = new Properties();
				prop.load(is);
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the bundled default from the class path only when no file exists yet, so values
	 * written at run time are kept across launches; it copies in 1024-byte chunks until read
	 * returns -1.
	 */
	private static void copyConfig(String filename) {
		File config = new File(mContext.getFilesDir(), filename);
		if (config.exists()) {
			Logger.i("GoPushManage_ClientLoader","消息推送读取的配置文件已经存在,无需拷贝");
		} else {
			InputStream is = null;
			FileOutputStream fos = null;
			Logger.i("GoPushManage_ClientLoader","消息推送读取默认配置文件");
			try {
				is = ClientLoader.class.getClassLoader().getResourceAsStream(filename);
				config = new File(mContext.getFilesDir(), filename);
				fos = new FileOutputStream(config);
				byte[] buffer = new byte[1024];
				int len = -1;
				while((len=is.read(buffer)) !=-1){
					fos.write(buffer, 0, len);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				try{
					fos.close();
					is.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * The "state" file holds one token. "-s" marks a forced stop (a server kick or stopPushService),
	 * and "" clears it.
	 */
	public static void writeClientState(Context context,String state){
		File f = new File(context.getFilesDir(), "state");
		if(f.exists()){
			f.delete();
		}
		try {
			BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f)));
			writer.write(state);
			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns "" when there is no file. After writeClientState(ctx, "") the file exists but is
	 * empty, so readLine gives null instead. A read error returns "".
	 */
	public static String getClientState(Context ctx){
		String r = "";
		File f = new File(ctx.getFilesDir(), "state");
		if(!f.exists()){
			return r;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
			r = reader.readLine();
			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return r;
	}

}
