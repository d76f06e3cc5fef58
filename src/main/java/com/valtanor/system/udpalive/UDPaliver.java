/*
 * Keeps a UDP heartbeat with a server. A single shared instance owns one DatagramSocket, bound
 * locally to the server port number. sendPacket sends a 0x01-prefixed IMSI packet and arms a
 * 4-second timeout. A background UDPClient thread loops on recvUDPalivePacket, which cancels that
 * timeout and checks the reply. Each outcome is posted to a Handler that reports true or false to
 * GotaCallManager.handleHeartBeatMessage. Changing the port goes through reStartUDP, which stops
 * the loop, wakes its blocked receive with a loopback packet, waits, then starts a fresh thread.
 */
package com.valtanor.system.udpalive;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valtanor.system.GotaCallManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UDPaliver{
	        /**
	         * Message codes for mHandler; only UDP_HEARTBEAT_OK reports success, the other three
	         * report failure.
	         */
	        private static final int UDP_HEARTBEAT_OK = 0x01;
	        private static final int UDP_HEARTBEAT_TIMEOUT = 0x02;
	        private static final int UDP_HEARTBEAT_ERROR_NOT_RIGHT_IMSI = 0x03;
	        private static final int UDP_HEARTBEAT_ERROR_LEN = 0x04;
	        
	        
	        private static final String TAG = "UDPaliver";
	        /**
	         * Loop flag for UDPClient.run: set true when the thread starts, cleared by reStartUDP
	         * so the loop ends after its current receive.
	         */
	        private boolean isStart = false;
	        private String mServerIp = "192.168.13.20";
	        private String mImsi = "460080755";
	        private int mServerPort= 5081;
	        /**
	         * Port the running socket was bound to before the last change; reStartUDP sends its
	         * wake-up packet there because mServerPort may already hold the new value.
	         */
	        private int mLastServerPort= 5081;
	        private Thread mUDPClient = null ;
	        private DatagramSocket mSocket =null;
	        /**
	         * Heartbeat payload built by toBytes; null until setIMSI or setInfo runs, so sending
	         * requires one of them first.
	         */
	        private byte[] mSendBuf = null;
	        private static final byte[] mSendBufRestart = {(byte) 0xfc, (byte) 0xfc};//重新启动  0xfc
	        private static UDPaliver sUDPaliver = null;
	        /**
	         * Built by initHandler when the instance is first created, so it uses the Looper of
	         * the thread that created it.
	         */
	        private Handler mHandler ;
	        public static UDPaliver getInstance(){
	            if( sUDPaliver == null ){
	                sUDPaliver = new UDPaliver();
	                sUDPaliver.initHandler();
	            }
	            return sUDPaliver;
	        }
	        public static void createAndStart(){
	        	Log.d(TAG, " createAndStart ");
	            if( sUDPaliver == null ){
	                sUDPaliver = new UDPaliver();
	                sUDPaliver.initHandler();
	            }
	            sUDPaliver.startUDP();
	        }
	        
	        public void initUDPaliver(){
	        	Log.d(TAG, " initUDPaliver");
	        	try {
				   // The 2-second timeout makes receive return periodically, so the loop can
				   // notice isStart changing.
				   mSocket = new DatagramSocket(mServerPort);
	              mSocket.setSoTimeout(2000);//设置超时时间的 
	           
	        	} catch (Exception e) {
	        		Log.d(TAG, " Exception");
	        		e.printStackTrace();
	        	}
	        
	        }
	        
	        public void sendUDPalivePacket(){
	          sendPacket();
	        }
	        //发送心跳
	        public void sendPacket(){
	        	try {
					InetAddress serverAddr = InetAddress.getByName(mServerIp);
					Log.d(TAG, " send UDP alive packet " );
					DatagramPacket packet = new DatagramPacket(mSendBuf, mSendBuf.length, serverAddr, mServerPort);
					if(mSocket!=null){
						mSocket.send(packet);
					}	
					// Armed even when mSocket is null; only a datagram received within 4 seconds
					// removes it, otherwise the handler reports failure.
					mHandler.sendEmptyMessageDelayed(UDP_HEARTBEAT_TIMEOUT, 4000);//最多等4秒
				} catch (UnknownHostException e1) {
					Log.d(TAG, " 1");
					e1.printStackTrace();
				} catch (IOException e1) {
					Log.d(TAG, " 2");
					e1.printStackTrace();
				} 
	        }
	        
	        //接收心跳
	        public void recvUDPalivePacket(){
	        	// Longer replies are truncated to 30 bytes, so at most 29 IMSI characters are
	        	// compared.
	        	byte []buf = new byte[30];
	        	DatagramPacket datagramPacket = new DatagramPacket(buf,  0, buf.length);
	        	try {
				    mSocket.receive(datagramPacket); 
				    int len = datagramPacket.getLength();
				      // Any datagram, including the two-byte wake-up packet, cancels the pending
				      // timeout.
				      mHandler.removeMessages(UDP_HEARTBEAT_TIMEOUT);
				    if(len <= 1){
				    	Log.e(TAG, " Error  receive len" + len );
				    	 mHandler.sendEmptyMessage(UDP_HEARTBEAT_ERROR_LEN);
				    }else if(len == 2){//结束包
				    	// Two bytes match the restart packet from reStartUDP; nothing is posted,
				    	// so the cancelled timeout reports nothing. A reply carrying a
				    	// one-character IMSI is also two bytes and ends here.
				    	Log.d(TAG, " receive finish packet");
				    }else{
				    	 // Skips the type byte: for 0x01 followed by "12345" (6 bytes), result is
				    	 // "12345", which must equal mImsi to report OK.
				    	 String result=new String(datagramPacket.getData(),1,datagramPacket.getLength()-1);
				    	 if(mImsi != null && mImsi.equals(result)){
	        			      mHandler.sendEmptyMessage(UDP_HEARTBEAT_OK); 
		                	}else{
		                		Log.e(TAG, " Error not the right imsi receive: " + result + " imsi: " + mImsi );
		                		 mHandler.sendEmptyMessage(UDP_HEARTBEAT_ERROR_NOT_RIGHT_IMSI);
		                	}
				    }

				} catch (SocketException e) {
					Log.d(TAG, " 3");
					e.printStackTrace();

				} catch (IOException e) {
					//此处显示接收超时，不做处理
					Log.d(TAG, " 2s circle " );
				}
	        	
	        	
	        	
	        }
	        
	        
	        
	        //开始连接
	        public void startUDP(){         
             // The same Thread object is reused until reStartUDP clears it.
             if (mUDPClient == null ){
            	 mUDPClient = new Thread(new UDPClient());
             } 
             if( !mUDPClient.isAlive() ){
            	  mUDPClient.start();
             }else{
            	 // A running thread is restarted instead, which blocks this caller for 2.5
            	 // seconds.
            	 reStartUDP();
             }
             
       }
	        //初始化handle
	     private void initHandler() {
	        	mHandler = new Handler() {
	            @Override
	            public void handleMessage(Message msg) {
	                switch (msg.what) {
	                case UDP_HEARTBEAT_OK:
	                    Log.d(TAG, " heartbeat ok");
	                    GotaCallManager.getInstance().handleHeartBeatMessage(true);
	                    break;
	                case UDP_HEARTBEAT_TIMEOUT:
	                	Log.e(TAG, " timeout");
	                	 GotaCallManager.getInstance().handleHeartBeatMessage(false);
	                    break;
	                case UDP_HEARTBEAT_ERROR_NOT_RIGHT_IMSI:
	                	 GotaCallManager.getInstance().handleHeartBeatMessage(false);
	                	 break;
	                case UDP_HEARTBEAT_ERROR_LEN:
		              	 GotaCallManager.getInstance().handleHeartBeatMessage(false);
		              	 break;   
	                default:
	                	 break;
	                }
	            }
	        };
	        }
	        
	        //重新启动连接
	        public void reStartUDP(){      
			     isStart = false;
			     Log.d(TAG, " reStartUDP ");
			     if( mSocket != null ){
				       try {
							InetAddress serverAddr = InetAddress.getByName("127.0.0.1");
							Log.d(TAG, " send UDP finish packet " );
							// Sent to loopback at the old port, so the old socket's blocked
							// receive returns at once instead of waiting out its timeout.
							DatagramPacket packet = new DatagramPacket(mSendBufRestart, mSendBufRestart.length, serverAddr, mLastServerPort);
							
							if(!mSocket.isClosed() ){
								mSocket.send(packet);
							}
						} catch (UnknownHostException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						} 
			     }
			     try {
						// 2.5 seconds is longer than the 2-second socket timeout, giving the old
						// loop time to exit and close its socket so the new thread can bind the
						// port.
						Thread.sleep(2500);
				 } catch (InterruptedException e) {
						e.printStackTrace();
				 }
			     // Makes startUDP build a new Thread, since a finished Thread cannot be started
			     // again.
			     mUDPClient = null;
			     
			     
			     startUDP();
		}
	        
	        
	        
	        //检测线程状态
	        private void checkUDPClient(){
	            // Like startUDP but never restarts a running thread; setInfo uses it to make sure
	            // the loop exists.
	            if (mUDPClient == null ){
	            	 Log.e(TAG, " checkUDPClient null " );
	            	 mUDPClient = new Thread(new UDPClient());
	            } 
	            if( !mUDPClient.isAlive() ){
	            	  Log.e(TAG, " checkUDPClient not alive " );
	            	  mUDPClient.start();
	            }
	            
	      }
	     public class UDPClient implements Runnable {
	            
	            @Override
	            public void run() {  
	            	isStart = true;
	            	try {
			        	   // Replaces any socket opened by initUDPaliver with one bound to the
			        	   // current mServerPort.
			        	   mSocket = new DatagramSocket(mServerPort);
			               mSocket.setSoTimeout(2000);//设置超时时间的 
			           
			        	} catch (Exception e) {
			        		Log.d(TAG, " Exception");
			        		e.printStackTrace();
			        	}
	            	while(isStart){
	            		recvUDPalivePacket();
	            	}
	            	Log.d(TAG, " UDPClient out ");
	            	isStart = false;
	            	// After the loop ends, the socket is closed and set to null, so a later
	            	// setInfo opens a new one.
	            	if(!mSocket.isClosed() ){
	            		mSocket.close();
	            	} 
	            	mSocket = null;
	            }
	        }
	     public boolean isUdpStart(){
	    	 return isStart;
	     }
	     public String getServerIp(){
	    	  return mServerIp;
	     }
	     public void setServerIp(String serverIp){
	    	   mServerIp = serverIp;
	     }
	     public void setIMSI(String imsi){
	    	  mImsi = imsi;
	    	  mSendBuf = toBytes();//有imsi后可以发送心跳了
	     }
	     
	     public byte[] toBytes()  
	     {  
	     	 // One type byte plus the IMSI's bytes in the platform default charset; "12345" gives
	     	 // 6 bytes.
	     	 short SIZE =(short) (mImsi.getBytes().length + 1 );  
	     	
	         byte[] dataBytes = new byte[SIZE];    
	         dataBytes[0] =(byte) 0x01;
	         System.arraycopy(mImsi.getBytes(), 0, dataBytes, 1, SIZE-1);  
	                
	         return dataBytes;  
	     } 
	     //设置服务器端口
	     public void setPort(int port){
	    	 // Keeps the old port for reStartUDP's wake-up packet; this method does not restart
	    	 // anything itself.
	    	 mLastServerPort = mServerPort;
	    	 mServerPort = port;
	     }
	     public void setInfo(String imsi,String serverIp, int port){
	    	  Log.d(TAG, " imsi: " + imsi + " serverIp: " + serverIp +" port: " + port);
	    	  mImsi = imsi;
	    	  mSendBuf = toBytes();//有imsi后可以发送心跳了
	    	  mServerIp = serverIp;
	    	  // An unchanged port keeps the running socket; a new one triggers reStartUDP, which
	    	  // blocks for 2.5 seconds and starts a thread on the new port.
	    	  if( port != mServerPort ){//相同时不需同步改变
	    		  mLastServerPort = mServerPort;
	    		  mServerPort = port;
	    		  reStartUDP();
	    	  }
	    	  if(mSocket == null){
	    		  initUDPaliver();
	    	  }
	    	  checkUDPClient();
	    	   
	     }
	     
	     
}
