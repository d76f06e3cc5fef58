package zime.media;

/**
 *  Support : indicate the support of camra
 */

public final class ZIMECameraCodecBehavior {
			
	// Encoding way, the low nibble of ProductorFormat
	public static final class EncodeWay
   	{
	        public final static int CODECBEHAVIOR_INNER_SOFTCODEC            			 =  0x1;  // (Inner Encoding) neither softscale nor softencode
	        public final static int CODECBEHAVIOR_CALLBACK_SOFTCODEC      			=  0x2;  // (Outer Encoding) softscale and softencode
	        public final static int CODECBEHAVIOR_CALLBACK_MEDIACODEC				=  0x3;  // (Outer Encoding) mediacodec
	        public final static int CODECBEHAVIOR_CALLBACK_OMX						=  0x4;  // (Outer Encoding) omx
	       
   	}
     
	// Camera generate NV21 buffer and transfer the buffer to NDK for softscale and softencoder
   	public static final class CameraBufferWay
   	{
   	        public final static int BUFFER_SUPPORT_YUV                   = 0x300;   // support NV21 buffer
   	        public final static int BUFFER_SUPPORT_META_MSTAR		   = 0x100;		// support meta_mstar buffer : unsupport NV21 buffer
   	        public final static int BUFFER_SUPPORT_META_AMLOGIC	   = 0x200;		// support meta_amlogic buffer : unsupport NV21 buffer 	        
   	}
		
	// Camera generate raw buffer way and expect to transfer the buffer to NDK/JNI for softscale and softencoder
	public  static final class EncodeInputBufWay
	   {
		       public final static int INPUT_SURFACE_TO_CODEC       =  0x10;    // Surface Input
		       public final static int INPUT_BUFFER_TO_CODEC         =  0x20;    // Buffer Input
	   }		
	
   // Produce the NV21 yuv data or the native data for encoding
   public static enum ProductorFormat
   {
	 /*
            * Bits 0-3  : EncodeWay
            * Bits 4-7  : EncodeInputBufWay
            * Bits 8-11 : CameraBufferWay
            */     
	    
      INPUTBUFFER_META_MSTAR_TO_CALLBACK_OMX(0X124),// INPUT_BUFFER_TO_CODEC       (omx mstar)
      INPUTBUFFER_META_AMLOGIC_TO_CALLBACK_OMX(0X224),// INPUT_BUFFER_TO_CODEC       (omx amlogic)
	  INPUTBUFFER_META_MSTAR_TO_CALLBACK_MEDIACODEC(0x123),// INPUT_BUFFER_TO_CODEC       
	  INPUTBUFFER_META_AMLOGIC_TO_CALLBACK_MEDIACODEC(0x223),// INPUT_BUFFER_TO_CODEC       
	  INPUTBUFFER_SURFACE_TO_CALLBACK_MEDIACODEC(0x313),// INPUT_SURFACE_TO_CODEC       
	  INPUTBUFFER_YUV_TO_INNER_SOFTCODEC(0x321),// INPUT_BUFFER_TO_CODEC       (Software)
	  INPUTBUFFER_YUV_TO_CALLBACK_SOFTCODEC(0x322),// INPUT_BUFFER_TO_CODEC       (Software)  
	  
	  ;
	  
      private int intType;
      
      private ProductorFormat(int type) {
    	  intType = type;
      }
      
      public int toInt()
      {
 	       return intType;
      }
      
      
     public int ToEncodeWay()
      {
    	   return  intType & 0x000f;	        
      }

      public int ToEncodeInputBufWay()
      {
    	  return  intType & 0x00f0;	        
      }
      
	public int ToCameraBufferWay()
	{
		return  intType & 0x0f00;          
	}

   }
   
	// Consumer Media Codec Format
	public static enum ConsumerFormat
	{
		   CALLBACK_OMX_TO_SURFACE_MSTAR(0x0001),	//0000 0000 0001
	       CALLBACK_OMX_TO_SURFACE_AMLOGIC(0x0002),	//0000 0000 0010  
	       CALLBACK_OMX_TO_YUV_AMLOGIC(0x0003),	//0000 0000 0011  
	       CALLBACK_MEDIACODEC_TO_SURFACE(0x0004),//0000 0000 0100 
	       CALLBACK_SOFTCODEC_TO_YUV(0x0005),//0000 0000 0101
	       
	       INNER_SOFTCODEC_TO_YUV(0x0006);//0000 0000 0110
	       
	       private int intType;
	       
	       private ConsumerFormat(int type) {
	    	  this.intType = type;
	       }
	       
	       public int toInt()
	      {
	            return intType;
	      }
	       	       
	}
   
   //string to ProductorFormat
   public static ProductorFormat StrToProductorFormat(String msg)
   {
	   ProductorFormat OutValue = ProductorFormat.INPUTBUFFER_META_MSTAR_TO_CALLBACK_OMX;
	   
	   if (0 == ProductorFormat.INPUTBUFFER_META_MSTAR_TO_CALLBACK_OMX.toString().compareToIgnoreCase(msg))
	   {
		   OutValue =  ProductorFormat.INPUTBUFFER_META_MSTAR_TO_CALLBACK_OMX;
	   }
	   else if (0 == ProductorFormat.INPUTBUFFER_META_AMLOGIC_TO_CALLBACK_OMX.toString().compareToIgnoreCase(msg))
	   {
		   OutValue =  ProductorFormat.INPUTBUFFER_META_AMLOGIC_TO_CALLBACK_OMX;
	   }
	   else if (0 == ProductorFormat.INPUTBUFFER_META_MSTAR_TO_CALLBACK_MEDIACODEC.toString().compareToIgnoreCase(msg))
	   {
		   OutValue =  ProductorFormat.INPUTBUFFER_META_MSTAR_TO_CALLBACK_MEDIACODEC;
	   }
	   else if (0 == ProductorFormat.INPUTBUFFER_META_AMLOGIC_TO_CALLBACK_MEDIACODEC.toString().compareToIgnoreCase(msg))
	   {
		   OutValue =  ProductorFormat.INPUTBUFFER_META_AMLOGIC_TO_CALLBACK_MEDIACODEC;
	   }
	   else if (0 == ProductorFormat.INPUTBUFFER_SURFACE_TO_CALLBACK_MEDIACODEC.toString().compareToIgnoreCase(msg))
	   {
		   OutValue =  ProductorFormat.INPUTBUFFER_SURFACE_TO_CALLBACK_MEDIACODEC;		   
	   }
	   else if (0 == ProductorFormat.INPUTBUFFER_YUV_TO_INNER_SOFTCODEC.toString().compareToIgnoreCase(msg))
	   {
		   OutValue =  ProductorFormat.INPUTBUFFER_YUV_TO_INNER_SOFTCODEC;		   
	   }	   
	   else if (0 == ProductorFormat.INPUTBUFFER_YUV_TO_CALLBACK_SOFTCODEC.toString().compareToIgnoreCase(msg))
	   {
		   OutValue =  ProductorFormat.INPUTBUFFER_YUV_TO_CALLBACK_SOFTCODEC;		   
	   }	   

	   
	   return OutValue;
   }
}
