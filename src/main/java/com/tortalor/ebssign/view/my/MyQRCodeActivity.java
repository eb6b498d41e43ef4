/*
 * Shows the signed-in user's mobile number as a QR code image. onCreate inflates the layout,
 * encodes the number on a new background thread at a size of 160 dp converted to pixels, and then
 * sends message 1 to a main-thread Handler, which puts the stored bitmap into the ImageView.
 */
package com.tortalor.ebssign.view.my;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.tortalor.ebssign.R;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.util.DensityUtil;
import com.tortalor.ebssign.view.BaseActivity;

public class MyQRCodeActivity extends BaseActivity {
    private Bitmap qrBitmap;
    private ImageView qrCodeImg;

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qrcode);
        initTitle(getString(R.string.my_qrcode));
        qrCodeImg = (ImageView) findViewById(R.id.qrCodeImg);
        // Created inside onCreate, so the no-argument Handler binds to the main looper; the
        // ImageView update must run there and not on the encoding thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        qrCodeImg.setImageBitmap(qrBitmap);
                        break;
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                qrBitmap = QRCodeEncoder.syncEncodeQRCode(UserPrefs.getMobile(),
                        DensityUtil.getInstance().dipToPixels(mContext, 160));
                mHandler.sendEmptyMessage(1);
            }
        }).start();
    }
}
