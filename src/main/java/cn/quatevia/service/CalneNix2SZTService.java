/*
 * Exposes a bound AIDL service through which other apps open a smart-card channel on the bound
 * bracelet, exchange transaction bytes and close the channel. Each binder method posts its work to
 * the main looper, so the Bluetooth calls run on the main thread rather than the binder thread.
 * Each method then answers later through the caller's CalnenixCallback. openChannel must come
 * first: it finds the device by its stored address and keeps it in QuinticBleAPISdk.resultDevice,
 * the shared static field that closeChannel and sendTransactionData read.
 */
package cn.quatevia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.quatevia.CalnenixCallback;
import cn.quatevia.CalnenixService;
import cn.quatevia.bluetooth.BTSyncTool;
import cn.quatevia.bluetooth.QuinticBleAPISdk;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.symenia.quinticble.QuinticDevice;

import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EService		
public class CalneNix2SZTService extends Service {

    /**
     * Holds the stored device address that openChannel checks and searches for.
     */
    @Pref
    DeviceBindPref_ bindPref;

	//供其他APK调用 
    private CalnenixService.Stub mBinder = new CalnenixService.Stub(){
    	//服务初始化 打开通道
		@Override
		public void openChannel(final CalnenixCallback listListener)
				throws RemoteException {
			 // Codes passed to openChanel: 0 when the card powers on, 1 when no device address is
			 // stored, 2 when the device search fails, 3 when power-on fails.
			 new Handler(getMainLooper()).post(new Runnable() {
	    	      @Override
	    	      public void run() {

	    	    	  if (!TextUtils.isEmpty(bindPref.deviceAddress().get())){
	    	    		  BTSyncTool.findDevice(CalneNix2SZTService.this, new BTSyncTool.IFindDevice() {
	  						
	  						@Override
	  						public void onSuccess(QuinticDevice resultDevice) {
	  							// The found device is kept in a static field, so later close and
	  							// send calls reuse it without searching again.
	  							QuinticBleAPISdk.resultDevice = resultDevice;  
	  							  	
	  							// If the search reports success but hands back a null device, the
	  							// caller gets no callback.
	  							if (QuinticBleAPISdk.resultDevice != null) {
	  				    			
	  				    	    	  BTSyncTool.smartCardPowerOn(CalneNix2SZTService.this, QuinticBleAPISdk.resultDevice, new BTSyncTool.ISmartCardPowerOn() {
	  									
	  									@Override
	  									public void onProgress(int progress) {
	  									}
	  									
	  									@Override
	  									public void onError() {
	  										// A failed callback into the caller is only printed
	  										// and not retried, here and in every other callback
	  										// below.
	  										try {
	  											listListener.openChanel(3);
	  										} catch (RemoteException e) {
	  											e.printStackTrace();
	  										}
	  									}
	  									
	  									@Override
	  									public void onComplete() {											
	  										try {											
	  											listListener.openChanel(0);
	  										} catch (RemoteException e) {
	  											e.printStackTrace();
	  										}
	  									}
	  								});
	  				    	    	                  

	  				    		 }
	  		                
	  						}
	  						
	  						@Override
	  						public void onError() {
	  							try {
	  									listListener.openChanel(2);
	  								} catch (RemoteException e) {
	  									e.printStackTrace();
	  								}
	  							
	  						}
	  					}, bindPref.deviceAddress().get());

	    	    	  }else{
	    	    		  try {
							listListener.openChanel(1);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
	    	    	  }
	    	      }
	    	         
			 });

			 
		}
		//关闭通道
		@Override
		public void closeChannel(final CalnenixCallback listListener)
				throws RemoteException {
		    new Handler(getMainLooper()).post(new Runnable() {

		        @Override
		        public void run() {
		            // Without a device from an earlier openChannel, the request ends here and the
		            // caller gets no callback.
		            if (QuinticBleAPISdk.resultDevice != null) {
		                BTSyncTool.smartCardPowerOff(CalneNix2SZTService.this, QuinticBleAPISdk.resultDevice, new BTSyncTool.ISmartCardPowerOff() {
		                    @Override
		                    public void onProgress(int progress) {


		                    }

		                    // Close reports 1 on error and 0 on success.
		                    @Override
		                    public void onError() {
		                        try {
		                            listListener.closeChannel(1);
		                        } catch (Exception e) {
		                            e.printStackTrace();
		                        }

		                    }

		                    @Override
		                    public void onComplete() {
		                        try {
		                            listListener.closeChannel(0);
		                        } catch (RemoteException e) {
		                            e.printStackTrace();
		                        }
		                    }
		                });
		                                            	
		            }
		        }
		    });



		}
		//发送数据
		@Override
		public void sendTransactionData(final byte[] data,
				final CalnenixCallback listListener) throws RemoteException {

			  new Handler(getMainLooper()).post(new Runnable() {

			        @Override
			        public void run() {

                        // Data is forwarded only after openChannel has stored a device; otherwise
                        // no reply is sent.
                        if (QuinticBleAPISdk.resultDevice != null) {
                            BTSyncTool.smartCardTransmission(CalneNix2SZTService.this, QuinticBleAPISdk.resultDevice, data, new BTSyncTool.ISmartCardTransmission() {
                                @Override
                                public void onProgress(int progress) {


                                }

                                // On error the caller receives code 1 with the bytes of the string
                                // "error" in place of a card response; on success, code 0 with the
                                // bytes the device returned.
                                @Override
                                public void onError() {
                                    try {
                                        listListener.sendTransactionData(1,"error".getBytes());
                                    }
                                    catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onComplete(byte[] bytes) {
                                    try {
                                        listListener.sendTransactionData(0,bytes);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

			        }
			  });



		    
			
		}
		      
    	
    	
    };
    


	/**
	 * Every client gets the same binder instance.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Creation and start do nothing here, so all work happens on demand through the binder.
	 */
	@Override
	public void onCreate() {


	}

	@Override
	
	public void onStart(Intent intent, int startId) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}
	
	

}
