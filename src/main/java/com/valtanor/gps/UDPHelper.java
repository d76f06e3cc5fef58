/*
 * A singleton that sends queued byte packets over UDP to a configurable server address from one
 * worker thread. sendGps appends to a synchronized list and notifies mSyncObj. UDPClient opens a
 * socket, then repeatedly sends the oldest packet or waits on mSyncObj when the list is empty.
 * isStart is the loop flag: the worker sets it, and stopUDP and reStartUDP clear it under the lock
 * and notify so a waiting worker wakes up and exits.
 */
package com.valtanor.gps;

import android.os.Build;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.linphone.LinphoneManager;

public class UDPHelper {
	private static final String TAG = "UDPHelper";
	/**
	 * Set by the worker itself when it begins running, so it stays false between startUDP and the
	 * moment the thread actually runs.
	 */
	private boolean isStart = false;
	private String mServerIp="192.168.13.20";
	private int mServerPort = 8554;
	private Thread mUDPClient =null;
	/**
	 * FIFO of pending packets, where index 0 is the oldest.
	 */
	private List<byte[]> mDataList = Collections.synchronizedList(new ArrayList<byte[]>());
	private DatagramSocket mSocket=null;
	private Object mSyncObj =new Object();
	private static UDPHelper sUDPHelper = null;

	public static UDPHelper getInstance(){
		if (sUDPHelper==null){
			sUDPHelper = new UDPHelper();
		}
		return sUDPHelper;
	}
	
	/**
	 * Unlike getInstance, this never creates the instance and reports false when none exists.
	 */
	public static boolean isCreateOrStart() {
		if(sUDPHelper == null) return false;
		
		return sUDPHelper.isStart;
	}

	public int getServerPort() {
		return mServerPort;
	}

	public void setServerPort(int serverPort) {
		mServerPort = serverPort;
	}

	/**
	 * When the thread is alive, this goes through reStartUDP, which stops the old worker, drops
	 * the reference, and re-enters here to create and start a fresh thread.
	 */
	public void startUDP(){
		// a finished thread cannot be started again, so create a new one
		if(mUDPClient==null || mUDPClient.getState()==Thread.State.TERMINATED){
			mUDPClient=new Thread(new UDPClient());
		}
		if(!mUDPClient.isAlive()){
			mUDPClient.start();
		}else{
			reStartUDP();
		}
	}
	
	public void reStartUDP(){
		Log.d(TAG, "send UDP of UDPClient reStartUDP ");
		synchronized(mSyncObj){
			isStart = false;
			mSyncObj.notify();
		}
		mUDPClient = null;
		startUDP();
	}
	
	/**
	 * Queued packets stay in mDataList and are sent by the next worker.
	 */
	public void stopUDP(){
		Log.d(TAG, "send UDP of UDPClient stopUDP ");
		synchronized(mSyncObj){
		isStart=false;	
		mSyncObj.notify();
		}
	}
	
	public void sendGps(byte[] data){
		Log.d(TAG, " sendGps");
		// Once six or more packets are pending, all of them are discarded before the new one is
		// added, leaving one in the queue.
		if(mDataList.size()>5)
		{
			Log.e(TAG, " UDP Gps over 5 package unsend");
			mDataList.clear();
		}
		mDataList.add(data);
		synchronized(mSyncObj){
			Log.d(TAG, " send UDP gps notify as new packet ");
			mSyncObj.notify();
		}
	}
	
	public class UDPClient implements Runnable{
		@Override
		public void run(){
			isStart=true;
			try {
				// On device models matched by this Build.MODEL prefix, the socket is bound to
				// LinphoneManager's current IP on a system-chosen port (0). Other models, or a
				// missing IP, use an unbound socket.
				if (android.os.Build.MODEL.startsWith("GH880")){
					String ip = LinphoneManager.getInstance().getCurrentIp();
					if (ip == null || "".equals(ip)) {
						mSocket=new DatagramSocket();
					} else {
						Log.d(TAG, " ip: " + ip);
						InetAddress localam = InetAddress.getByName(ip);
						mSocket = new DatagramSocket(0, localam);
					}
				}else{
					mSocket=new DatagramSocket();
				}
				Log.d(TAG, "mSocket create");
			} catch (Exception e1) {
				Log.d(TAG, " Exception ");
				e1.printStackTrace();
				isStart = false;
				return;
			}
			// If socket creation failed, the thread has already ended with isStart cleared, and
			// queued packets are kept for the next start.
			while (isStart) {
				try {
					if (mDataList !=null && mDataList.size() > 0) {
						Log.d(TAG, "--mDataList.size() ="+mDataList.size());
						InetAddress whiteserveraddr = null;
						// The address and port are read for each packet, so setServerIp and
						// setServerPort take effect on the next send.
						whiteserveraddr = InetAddress.getByName(mServerIp);
						byte[] temp = mDataList.get(0);
						// The packet is removed before sending, so a failed send drops it. A
						// lookup failure just above leaves it queued, and it is retried on the
						// next pass.
						mDataList.remove(0);
						Log.d(TAG, " send UDP gps packet ");
						DatagramPacket p = new DatagramPacket(temp, temp.length, whiteserveraddr, mServerPort);
						mSocket.send(p);
					} else {
	                    synchronized(mSyncObj){
	                    	// Rechecking isStart inside the lock ensures a stop that happened
	                    	// before the wait is not missed, because stopUDP changes the flag
	                    	// under the same lock.
	                    	if(isStart){
		                    	Log.d(TAG, " send UDP gps wait as no packet ");
	                    		mSyncObj.wait();
	                    	}
	                    }
					}
				} catch (InterruptedException e) {
					Log.e(TAG, " InterruptedException ");
					e.printStackTrace();
				} catch (UnknownHostException e) {
					e.printStackTrace();
					Log.e(TAG, " UnknownHostException ");
				} catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, " Exception ");
                }
			}
			Log.d(TAG, "send UDP of UDPClient out ");
			isStart = false;
		}
	}
	
	public boolean isUdpStart() {
		return isStart;
	}

	public String getServerIp() {
		return mServerIp;
	}

	public void setServerIp(String mServerIp) {
		this.mServerIp = mServerIp;
	}		
}
