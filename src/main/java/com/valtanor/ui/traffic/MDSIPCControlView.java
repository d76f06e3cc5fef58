/*
 * Turns touches on a round direction pad and two zoom buttons into control requests for the camera
 * on the current video call. When a call becomes active, onActivedCallState records the call's
 * number as ipcId, fills the pad's segments, and installs the direction and center listeners. Each
 * of those listeners, and the zoom buttons' touch handler wired in onFinishInflate, passes a PTZ_
 * command code to doControlIPCDevices. That method builds an IPCControlInfo and hands it to
 * GotaCallManager. The ipcId and isCruise fields are the shared state: every request goes to
 * ipcId, and the center button toggles isCruise between two different requests.
 */
package com.valtanor.ui.traffic;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.valtanor.R;
import com.valtanor.common.IPCControlInfo;
import com.valtanor.system.GotaCallManager;

public class MDSIPCControlView extends RelativeLayout implements MDSVideoCallStatusManager.IMDSVideoCallStatusListener, View.OnTouchListener
{
    private static final String TAG = "MDSIPCControlView";

    private Context mContext = null;
    private RoundMenuView roundMenuView = null;

    /**
     * Both zoom buttons register this view as their touch listener, and onTouch tells them apart
     * by view id.
     */
    private ImageButton mIPC_Zoom_In = null;
    private ImageButton mIPC_Zoom_Out = null;
    
    /**
     * Toggled by each PTZ_C request: false means the next center press sends the control type 128
     * request, and true means it sends control type 0.
     */
    private boolean isCruise = false;  //flag: cruise
    /**
     * Number of the current call, set in onActivedCallState; any request sent before that carries
     * a null device id.
     */
    private String ipcId = null;
    
    /**
     * Command codes passed to doControlIPCDevices, whose switch maps each one to control type
     * strings; any code not listed there falls to the default branch and still sends a request
     * with only the device id and the blank fields set.
     */
    private static final int PTZ_STOP = 0;//Stop
    private static final int PTZ_UP = 1; //up
    private static final int PTZ_DOWN = 2; //down
    private static final int PTZ_RIGHT = 3; //right
    private static final int PTZ_LEFT = 4; //left
    private static final int PTZ_LT = 5; //left-top
	private static final int PTZ_LB = 6; //left-bottom
	private static final int PTZ_RT = 7; //right-top
	private static final int PTZ_RB = 8; //right-bottom
	private static final int PTZ_Z_In = 10;//Zoom In
	private static final int PTZ_Z_Out = 11;//Zoom Out
	private static final int PTZ_C = 12; //center
	    
    public MDSIPCControlView(Context context)
    {
        super(context);
        // This constructor only stores the context and inflates no layout.
        mContext = context;
    }

    public MDSIPCControlView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Only this constructor inflates the layout, attaching it to this view, so the child
        // lookups in onFinishInflate find their views when the view is built from XML.
        LayoutInflater.from(context).inflate(R.layout.mds_ipc_call_controller_view, this, true);
        mContext = context;
    }

    public MDSIPCControlView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        mContext = context;
    }

    /* (non-Javadoc)
     * @see android.view.View#onFinishInflate()
     */
    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        
        // The casts assume the inflated layout holds these ids with these view types.
        roundMenuView = (RoundMenuView)findViewById(R.id.rcv_view); 
        
        mIPC_Zoom_In = (ImageButton)findViewById(R.id.ipc_zoom_in); 
        mIPC_Zoom_Out = (ImageButton)findViewById(R.id.ipc_zoom_out); 
        
        mIPC_Zoom_Out.setOnTouchListener(this);
        mIPC_Zoom_In.setOnTouchListener(this);        
        
        
    }

	@Override
	public void onActivedCallState(MDSVideoCallStatus callState)
	{		

        MDSVideoCallStatus.MDSVideoCallCardInfo cardinfo = callState.getCallCardInfo();

        // Without card info the method returns before ipcId is set or any listener is installed,
        // so this activation leaves the pad without direction handlers.
        if (cardinfo == null)
        {
            Log.d("", "card info is null  in callstate:" + callState.getClass().getName());
            return;
        }
        else
        {
        	// The camera id comes from the manager's current call, not from the callState
        	// argument.
        	ipcId = MDSVideoCallStatusManager.getInstance().GetCurrentMDSVideoCall().getNumber();
        	Log.d("", "card info name:" + ipcId);

            // Segments are added only while the manager reports a connecting-active status; the
            // loop adds eight, the same count as the eight direction callbacks installed below.
            if (MDSVideoCallStatusManager.getInstance().isConnectingActiveStatus())
            {
            	  RoundMenuView.RoundMenu roundMenu = new RoundMenuView.RoundMenu();
                  for (int i = 0; i < 8; i++) {
                      roundMenu.useCenter = false;
                      roundMenu.solidColor = getResources().getColor(R.color.half_transparent);
                      roundMenu.selectSolidColor = getResources().getColor(R.color.yellow_color_round);
                      roundMenu.strokeColor = getResources().getColor(R.color.transparent);
                      roundMenuView.addRoundMenu(roundMenu);
                  }
            }
        }
  
      //add remote controller listener for direction
        roundMenuView.setRemoteControllerClickListener(new RoundMenuView.OnRemoteControllerClickListener() {
            // The listener is installed again on every activation that has card info; each
            // direction maps to one PTZ_ code, for example top to PTZ_UP and lower-left to PTZ_LB.
            @Override
            public void topClick() {
                Log.d(TAG, "***topClick***");
                
                doControlIPCDevices(ipcId, PTZ_UP);

            }

            @Override
            public void topleftClick() {
                Log.d(TAG, "***topleftClick***");
                
                doControlIPCDevices(ipcId, PTZ_LT);

            }

            @Override
            public void toprightClick() {
                Log.d(TAG, "***toprightClick***");
                
                doControlIPCDevices(ipcId, PTZ_RT);

            }

            @Override
            public void bottomClick() {
                Log.d(TAG, "***bottomClick***");
                
                doControlIPCDevices(ipcId, PTZ_DOWN);

            }

            // A center OK click sends nothing; the center is handled by the touch listener passed
            // to setCoreMenu below.
            @Override
            public void centerOkClick() {
            }

            @Override
            public void leftClick() {
                Log.d(TAG, "***leftClick***");
                
                doControlIPCDevices(ipcId, PTZ_LEFT);
            }

            @Override
            public void rightClick() {
                Log.d(TAG, "***rightClick***");
                
                doControlIPCDevices(ipcId, PTZ_RIGHT);

            }

            @Override
            public void lowerleftClick() {
                Log.d(TAG, "***lowerleftClick***");
                
                doControlIPCDevices(ipcId, PTZ_LB);

            }

            @Override
            public void lowerrightClick() {
                Log.d(TAG, "***lowerrightClick***");
                
                doControlIPCDevices(ipcId, PTZ_RB);
            }

            @Override
            public void resetOnClick() {
                Log.d(TAG, "***resetOnClick***");
                
                // Reset sends PTZ_STOP, which becomes a request with control type 0 only.
                doControlIPCDevices(ipcId, PTZ_STOP);
            }
        });
      
        //set center button image and listener
        roundMenuView.setCoreMenu(getResources().getColor(R.color.transparent),
                getResources().getColor(R.color.yellow_color_round),
                getResources().getColor(R.color.yellow_color_round),
                1,
                0.43,
                MDSVideoCallUtils.drawable2Bitmap(getResources().getDrawable(R.drawable.cradle_mid)),
                new OnTouchListener()
                {
                   @Override
                   public boolean onTouch(View v, MotionEvent event)
                   {
                      // Only ACTION_DOWN sends a request, so one press toggles cruise exactly
                      // once; returning true consumes the whole gesture.
                      switch (event.getAction())
                      {
                          case MotionEvent.ACTION_DOWN:
                          {
                              Log.d(TAG, "center click");
                              
                              doControlIPCDevices(ipcId, PTZ_C);
                              
                            }
                      }
                      return true;
                      
                    }
                }
                );
      
        
    }   
    

    /*
	 * Builds the PTZ control request for the camera and sends it
	 */
	private void doControlIPCDevices(String ipcId, int ptzcmd)
	{
		// Builds one request per call: the switch fills only the fields its command needs, then
		// the shared tail blanks the remaining fields before sending.
		IPCControlInfo ci = new IPCControlInfo();
		
		ci.deviceId = ipcId;
		
		switch(ptzcmd)
		{
    		// Up and down set Ttype, left and right set Ptype, and diagonals set both, each with
    		// speed 128; for example, PTZ_LB gives control type 3, Ttype 1 and Ptype 0.
    		case PTZ_STOP:   /*STOP*/
    			ci.setControl_type("0");
    			
    			break;
    		case PTZ_UP:  /*UP*/
    			ci.setControl_type("1");
    			ci.setTtype("0");
    			ci.setTtype_speed("128");
    					
    			break;
    		case PTZ_DOWN:   /*DOWN*/ 
    			ci.setControl_type("1");
    			ci.setTtype("1");
    			ci.setTtype_speed("128");
    					
    			break;
    		case PTZ_RIGHT: /*RIGHT*/ 
    			ci.setControl_type("2");
    			ci.setPtype("1");
    			ci.setPtype_speed("128");
    					
    			break;
    		case PTZ_LEFT:   /*LEFT*/ 
    			ci.setControl_type("2");
    			ci.setPtype("0");
    			ci.setPtype_speed("128");
    					
    			break;
    		case PTZ_LT:  /*LTOP*/ 
    			ci.setControl_type("3");
    			ci.setTtype("0");
    			ci.setTtype_speed("128");
    			ci.setPtype("0");
    			ci.setPtype_speed("128");
    					
    			break;
    		case PTZ_LB:   /*LDOWN*/ 
    			ci.setControl_type("3");
    			ci.setTtype("1");
    			ci.setTtype_speed("128");
    			ci.setPtype("0");
    			ci.setPtype_speed("128");
    					
    			break;
    		case PTZ_RT:    /*RTOP*/
    			ci.setControl_type("3");
    			ci.setTtype("0");
    			ci.setTtype_speed("128");
    			ci.setPtype("1");
    			ci.setPtype_speed("128");
    					
    			break;
    		case PTZ_RB:     /*RDOWN*/
    			ci.setControl_type("3");
    			ci.setTtype("1");
    			ci.setTtype_speed("128");
    			ci.setPtype("1");
    			ci.setPtype_speed("128");
    					
    			break;
    		// Zoom uses control type 4, with Ztype 1 for in and 0 for out, and Multiple 7 for
    		// both.
    		case PTZ_Z_In:  /*ZOOMIN*/ 
    			ci.setControl_type("4");
    			ci.setZtype("1");
    			ci.setMultiple("7");
    			
    			break;
    		case PTZ_Z_Out:    /*ZOOMOUT*/ 
    			ci.setControl_type("4");
    			ci.setZtype("0");
    			ci.setMultiple("7");
    			
    			break;
    		case PTZ_C: /*CRUISE*/
    			// Worked toggle: the first press (isCruise false) sends control type 128 with
    			// Stype 1 and Scanid 0 and sets isCruise; the second press sends control type 0
    			// and clears it.
    			if(!isCruise)
    			{
    				ci.setControl_type("128");
    				ci.setStype("1");
    				ci.setScanid("0");
    				ci.setStype_speed("");
   				
   				isCruise = true;
   			}
   			else
   			{
   				ci.setControl_type("0");
   				
   				isCruise = false;
   			}
    					
    			break;
    		default:
    			break;
		   
		}
		
		// The switch sets none of these fields, so the blanks never overwrite a command's own
		// values.
		ci.setFtype("");
	    ci.setFtype_degree("");
	    ci.setIris("");
	    ci.setIris_degree("");
	    ci.setCtype("");
	    ci.setGroupid("");
	    ci.setCruiseid("");
	    ci.setCtype_speed("");
	    ci.setTime("");
	    ci.setPreset_ptype("");
	    ci.setPresetid("");
	    
		// The request is sent even when the code matched no case.
		GotaCallManager.getInstance().doIPCDecviceControl(ci);
		
	}  
    


    /* (non-Javadoc)
     * @see com.valtanor.ui.traffic.MDSVideoCallStatusManager.IMDSVideoCallStatusListener#onDeactivedCallState(com.valtanor.ui.traffic.MDSVideoCallStatus, boolean)
     */
    @Override
    public void onDeactivedCallState(MDSVideoCallStatus callState, boolean hasNextStatus)
    {
        //leave empty      
    }

    /* (non-Javadoc)
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {

    	  // Zoom is press-and-hold: ACTION_DOWN starts zooming and ACTION_UP sends PTZ_STOP, so a
    	  // quick tap gives a short zoom. Other actions, such as ACTION_CANCEL, send nothing.
    	  switch (v.getId())
    	  {
              case R.id.ipc_zoom_in:    //Zoom In
              {
	                switch (event.getAction())
	                {  
	                    case MotionEvent.ACTION_DOWN:
	                    {  
	        	               Log.d(TAG, "ipc_zoom_in_action_down");
	        	               roundMenuView.UpdateAction();
	        	               
	        	               doControlIPCDevices(ipcId, PTZ_Z_In);
	                    }  
	                    break;
	                    
	                    case MotionEvent.ACTION_UP:
                    {
		                    Log.d(TAG, "ipc_zoom_in_action_cancel");

		                    //UP event include short touch and partial-long touch
		                    doControlIPCDevices(ipcId, PTZ_STOP);
                    }
                    break;
	                    default:
	                    	break;

                    }
	                break;
	            }
              case R.id.ipc_zoom_out:   //Zoom Out
              {
                  switch (event.getAction())
                  {  
                      case MotionEvent.ACTION_DOWN:
                      {  
                          Log.d(TAG, "ipc_zoom_out_action_down");
                          roundMenuView.UpdateAction();
                          
                          doControlIPCDevices(ipcId, PTZ_Z_Out);
                      }  
                      break;
                      
                      case MotionEvent.ACTION_UP:
                      {
  		                    Log.d(TAG, "ipc_zoom_out_action_cancel");

  		                    //UP event include short touch and partial-long touch
  		                    doControlIPCDevices(ipcId, PTZ_STOP);
                      }
                      break;
                      default:
                      	break;
                  }
                  break;
              }
                

	          default:
	        	  break;
	       }

        // Returning false leaves the event unconsumed, so the ImageButton's own touch handling
        // still runs.
        return false;
    
  }

}
