// Stand-in for org.elnovan.usb.USBMonitor, the vendor's USB (UVC camera) monitor library, which no
// registry serves. It follows USB attach/detach broadcasts and the permission answer and reports
// them to its listener.
package org.elnovan.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class USBMonitor {
    private static final String ACTION_USB_PERMISSION = "org.elnovan.usb.USB_PERMISSION";

    /** What happens to USB devices. */
    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel(UsbDevice device);
    }

    /** Access to one permitted device. */
    public static final class UsbControlBlock {
        private final UsbDevice device;

        UsbControlBlock(UsbDevice device) {
            this.device = device;
        }
    }

    private final Context context;
    private final OnDeviceConnectListener listener;
    private final UsbManager usbManager;
    private UsbControlBlock connected;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice.class);
            if (device == null) {
                return;
            }
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                listener.onAttach(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                if (connected != null && connected.device.equals(device)) {
                    UsbControlBlock block = connected;
                    connected = null;
                    listener.onDisconnect(device, block);
                }
                listener.onDettach(device);
            } else if (ACTION_USB_PERMISSION.equals(action)) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    connect(device);
                } else {
                    listener.onCancel(device);
                }
            }
        }
    };

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        this.context = context;
        this.listener = listener;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /** Starts following USB devices; devices already attached are reported as attached. */
    public synchronized void register() {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        registered = true;
        if (usbManager != null) {
            for (UsbDevice d : usbManager.getDeviceList().values()) {
                listener.onAttach(d);
            }
        }
    }

    /** Connects at once when permitted, else asks the user; the answer comes as a broadcast. */
    public void requestPermission(UsbDevice device) {
        if (usbManager == null || device == null) {
            return;
        }
        if (usbManager.hasPermission(device)) {
            connect(device);
        } else {
            Intent i = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
            usbManager.requestPermission(device,
                    PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_MUTABLE));
        }
    }

    private void connect(UsbDevice device) {
        boolean createNew = connected == null || !connected.device.equals(device);
        if (createNew) {
            connected = new UsbControlBlock(device);
        }
        listener.onConnect(device, connected, createNew);
    }

    /** Stops following USB devices. */
    public synchronized void destroy() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
        connected = null;
    }
}
