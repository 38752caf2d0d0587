package com.hb.nif;

import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hb.coffee.server.NIFServer;
import com.hb.coffee.utils.CommonUtil;
import com.hb.lib.coffee.BaseFragment;
import com.hb.lib.coffee.Coffee;

import java.io.IOException;

/**
 * First screen of the "Automater" area. The QR code on a vending machine carries the machine's
 * IMEI; the machine is looked up in the vending machine API with the AUTOMATE_* settings held by
 * Coffee, and VoucherFragment opens for it with its model and spot location.
 */
public class QRCodeScannerFragment extends BaseFragment implements View.OnClickListener, Camera.PreviewCallback,
        SurfaceHolder.Callback {

    private View rootView;
    private Coffee coffee;
    private View loadingLayout;
    private Camera camera;
    private Camera.Size previewSize;
    private SurfaceHolder previewHolder;
    private String failedImei;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_qr_code_scanner, container, false);
        try {
            initComponent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    private void initComponent() {
        ((HomeActivity) getActivity()).hideCart();
        coffee = (Coffee) getActivity().getApplication();
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        rootView.findViewById(R.id.imgMenu).setOnClickListener(this);
        ((SurfaceView) rootView.findViewById(R.id.surfaceView)).getHolder().addCallback(this);
    }

    /**
     * The camera hands each preview frame here. A frame without a readable QR code is skipped,
     * so the camera simply goes on with the next one; a code found while a machine is still being
     * looked up is skipped too, and so is a code whose lookup has just failed.
     */
    @Override
    public void onPreviewFrame(byte[] frame, Camera camera) {
        String imei = decodeQRCode(frame);
        if (!TextUtils.isEmpty(imei) && loadingLayout.getVisibility() != View.VISIBLE && !imei.trim().equals(failedImei))
            openMachine(imei.trim());
    }

    /** The frame's first width x height bytes are its grey levels (NV21, the preview's format). */
    private String decodeQRCode(byte[] frame) {
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(frame,
                previewSize.width, previewSize.height, 0, 0, previewSize.width, previewSize.height, false)));
        try {
            return new QRCodeReader().decode(binaryBitmap).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private void openMachine(final String imei) {
        if (getActivity() != null && CommonUtil.isNetworkConnected(getActivity())) {
            loadingLayout.setVisibility(View.VISIBLE);
            final String baseURL = coffee.getAutomateBaseApi();
            final String tenant = coffee.getAutomateTenant();
            final String userName = coffee.getAutomateUsername();
            final String password = coffee.getAutomatePassword();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // An unknown IMEI gives an empty info URL, and then no machine info at all.
                    String[] machineInfo = null;
                    String machineInfoURL = NIFServer.getMachineInfoURL(baseURL, tenant, userName, password, imei);
                    if (!TextUtils.isEmpty(machineInfoURL))
                        machineInfo = NIFServer.getMachineInfo(machineInfoURL, tenant, userName, password);
                    final String[] info = machineInfo;
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                loadingLayout.setVisibility(View.GONE);
                                // Slot 0 is the model, slot 1 the spot location; they stay null
                                // when the info reply was empty.
                                if (info != null && info[0] != null) {
                                    startVoucherFragment(info[0], info[1], imei, tenant, userName, password, baseURL);
                                } else {
                                    failedImei = imei;
                                    CommonUtil.showAteaDialog(getResources().getString(R.string.machine_not_found), -1, getActivity(), true);
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }

    private void startVoucherFragment(String model, String spotLocation, String imei, String tenant, String userName,
            String password, String baseURL) {
        // Replaced, so the scanner pauses and lets the camera go; back brings it again.
        VoucherFragment voucherFragment = new VoucherFragment();
        Bundle bundle = new Bundle();
        bundle.putString("model", model);
        bundle.putString("spotLocation", spotLocation);
        bundle.putString("imei", imei);
        bundle.putString("tenant", tenant);
        bundle.putString("userName", userName);
        bundle.putString("password", password);
        bundle.putString("baseURL", baseURL);
        voucherFragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right_1, R.anim.exit_to_left_1, R.anim.enter_from_left_1, R.anim.exit_to_right_1)
                .addToBackStack(VoucherFragment.class.getSimpleName())
                .replace(R.id.container, voucherFragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.imgMenu:
            ((HomeActivity) getActivity()).getSlidingMenu().showMenu();
            break;
        default:
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        coffee.setSelectedFragment("");
        failedImei = null;
        // The back camera, while the screen shows; its preview starts once the surface is there.
        try {
            camera = Camera.open();
            if (camera != null) {
                previewSize = camera.getParameters().getPreviewSize();
                camera.setPreviewCallback(this);
                if (previewHolder != null)
                    surfaceCreated(previewHolder);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        previewHolder = holder;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                // the black stands for the preview until it runs; now it shows through
                rootView.findViewById(R.id.surfaceView).setBackgroundResource(0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        previewHolder = null;
        if (camera != null)
            camera.stopPreview();
    }

    @Override
    public void update() {
    }
}
