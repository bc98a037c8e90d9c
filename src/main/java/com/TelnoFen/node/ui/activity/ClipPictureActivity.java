/*
 * Crops a picture file to its central square and writes the result back in place. onCreate decodes
 * the file through UploadPicture.convertToBitmap, which may halve it several times, and shows it
 * with a white square frame. A layout listener calls placeFrame to size that frame to the
 * picture's short side as displayed. On confirm, clip cuts the centre square from the decoded
 * bitmap, not from the original file, and saves it as JPEG over imagePath. The saved picture
 * therefore has the decoded resolution.
 */
package com.TelnoFen.node.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.util.ToastUtil;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪头像: shows the picture of the "ImagePath" extra with a frame around its centre square.
 * Confirm writes that square over the same file and returns RESULT_OK; cancel returns nothing.
 */
public class ClipPictureActivity extends BaseActivity implements View.OnClickListener {

    String imagePath;
    Bitmap bitmap;
    ImageView imageView;
    View frameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clippicture);
        mHeadView = new HeadView(getWindow().getDecorView());
        mHeadView.setTitle("裁剪头像");
        mHeadView.setRightVisible(View.GONE);
        imagePath = getIntent().getStringExtra("ImagePath");
        // Null when the file cannot be decoded; placeFrame returns early in that case.
        bitmap = UploadPicture.convertToBitmap(imagePath);
        imageView = (ImageView) findViewById(R.id.clippicture_image);
        imageView.setImageBitmap(bitmap);
        frameView = findViewById(R.id.clippicture_frame);
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(4, Color.WHITE);
        frameView.setBackgroundDrawable(frame);
        // The frame is sized once the picture has its place on screen.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // The listener stays registered and runs on every layout pass; placeFrame changes
            // params only when the side differs, so the relayout it causes ends there.
            @Override
            public void onGlobalLayout() {
                placeFrame();
            }
        });
        findViewById(R.id.clippicture_cancel).setOnClickListener(this);
        findViewById(R.id.clippicture_confirm).setOnClickListener(this);
    }

    /**
     * The picture is shown fitCenter, so its short side on screen is the short side times the
     * smaller of the two scale factors.
     */
    void placeFrame() {
        if (imageView.getWidth() == 0 || bitmap == null) {
            return;
        }
        // Example: an 800x600 bitmap in a 400x600 view gives min(0.5, 1.0) = 0.5, so the 600 short
        // side shows as 300 pixels.
        float scale = Math.min((float) imageView.getWidth() / bitmap.getWidth(),
                (float) imageView.getHeight() / bitmap.getHeight());
        int side = (int) (Math.min(bitmap.getWidth(), bitmap.getHeight()) * scale);
        ViewGroup.LayoutParams params = frameView.getLayoutParams();
        // Setting params requests another layout and another onGlobalLayout; this comparison stops
        // that loop once the side is right.
        if (params.width != side) {
            params.width = side;
            params.height = side;
            frameView.setLayoutParams(params);
        }
    }

    void clip() {
        // Example: an 800x600 bitmap gives side 600 and offsets (800-600)/2 = 100 and 0, so
        // columns 100 to 699 are kept.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                (bitmap.getHeight() - side) / 2, side, side);
        try {
            // Writes over the source path, so the caller finds the cropped picture at the path it
            // sent.
            FileOutputStream out = new FileOutputStream(imagePath);
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showToast("失败");
            return;
        }
        // RESULT_OK is set only after the file has been written and closed.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clippicture_cancel:
                finish();
                break;
            case R.id.clippicture_confirm:
                clip();
                break;
        }
    }
}
