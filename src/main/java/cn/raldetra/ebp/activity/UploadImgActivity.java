/*
 * Lets the user pick a gallery picture or take a camera photo and returns it to the caller as a
 * Bitmap extra. onClick starts one of two external activities, each under its own request code.
 * onActivityResult uses that code to choose how to get the Bitmap: it decodes the gallery URI in
 * two passes through decode, or takes the camera thumbnail. A good result finishes with result
 * code 3. A cancel returns without a word, and a missing picture shows a toast, keeping the screen
 * open.
 */
package cn.raldetra.ebp.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;

import java.io.InputStream;

/**
 * 更换头像：从相册选图或拍照，以结果码3和Parcelable的"bitmap"返回给MyFragment。
 */
public class UploadImgActivity extends BaseHttpActivity implements View.OnClickListener {

    /**
     * These request codes are how onActivityResult tells a gallery result from a camera result.
     */
    private static final int PICK = 1; // 相册
    private static final int CAMERA = 2; // 拍照
    /** Longest side of the returned picture; a Bitmap extra must stay small. */
    private static final int MAX_SIZE = 300;

    private TextView tv_photo, tv_camera, tv_cancel;

    @Override
    protected int getContentView() {
        return R.layout.activity_upload_img;
    }

    @Override
    protected void initView() {
        BamsApplication.getInstance().addActivity(this);
        tv_photo = (TextView) findViewById(R.id.tv_photo);
        tv_camera = (TextView) findViewById(R.id.tv_camera);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_photo.setOnClickListener(this);
        tv_camera.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // startActivityForResult throws ActivityNotFoundException when no installed app handles
        // the intent; the catch turns that into a toast.
        try {
            switch (v.getId()) {
            case R.id.tv_photo:
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pick.setType("image/*");
                startActivityForResult(pick, PICK);
                break;
            case R.id.tv_camera:
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
                break;
            case R.id.tv_cancel:
                finish();
                break;
            }
        } catch (ActivityNotFoundException e) {
            showToast("没有可用的应用");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or an empty result returns here without a toast, leaving this screen open.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == PICK && data.getData() != null) {
            bitmap = decode(data.getData());
        } else if (requestCode == CAMERA && data.getExtras() != null) {
            // Without EXTRA_OUTPUT the camera returns a small thumbnail in "data".
            bitmap = (Bitmap) data.getExtras().get("data");
        }
        if (bitmap == null) {
            showToast("图片获取失败");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("bitmap", bitmap);
        // The caller has to test for result code 3, not RESULT_OK.
        setResult(3, intent);
        finish();
    }

    /**
     * Decodes the picked picture scaled down to at most MAX_SIZE on its longer side.
     */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the width and height into options, without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // The sample doubles until the longer side fits: 1200×800 gives 1200 at 1, 600 at 2
            // and 300 at 4, which is not above 300, so it decodes at about 300×200. When the
            // bounds could not be read, outWidth is -1, the loop never runs and the sample stays
            // 1.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
                sample *= 2;
            }
            // A fresh Options clears inJustDecodeBounds, and the stream is reopened because the
            // first pass consumed it.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void request() {

    }

    @Override
    protected void onSuccess(int requestCode, String result) {

    }
}
