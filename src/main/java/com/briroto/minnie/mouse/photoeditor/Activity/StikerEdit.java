/*
 * Loads a sticker image from the path passed in the launching intent, recolors it, and saves what
 * is shown. The sticker can take a preset or freely picked tint, plus opacity and hue adjustments
 * from two seek bars. Each tint works from originalBitmap: tintBitmap produces filteredBitmap, and
 * the opacity bar redraws that with applyAlpha, so tints and opacity never stack on earlier
 * results. The hue bar sets a color filter on the ImageView itself and leaves the bitmaps alone.
 * Pressing OK runs SaveFilesTask in the background to save the ImageView's bitmap. It then
 * broadcasts the saved path and closes the screen.
 */
package com.briroto.minnie.mouse.photoeditor.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.colorfilter.ColorFilterUtils;
import com.briroto.minnie.mouse.photoeditor.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Handles every button and swatch click in onClick and the opacity bar in onProgressChanged. The
 * hue bar has its own listener, hueSeekListener.
 */
public class StikerEdit extends AdBaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {


    /**
     * loadedFlag goes from "0" to "1" after the first successful load, so the temporary copy is
     * written once. filterState is "0" right after a tint is chosen and "1" once an opacity change
     * has been drawn.
     */
    String stickerPath, loadedFlag, filterState;
    /**
     * Hex strings for Color.parseColor. They are assigned in onCreate and read again on each
     * swatch click.
     */
    String defaultColor, swatchColor1, swatchColor2, swatchColor3, swatchColor4, swatchColor5,
            swatchColor6, swatchColor7, swatchColor8, swatchColor9, swatchColor10;
    /**
     * originalBitmap is the untouched source, filteredBitmap is the tinted copy, and
     * adjustedBitmap holds the last opacity-adjusted copy of filteredBitmap.
     */
    Bitmap originalBitmap, filteredBitmap, adjustedBitmap;
    Button okButton, backButton;
    /**
     * Each swatch has a matching indicator view that marks it as selected. At most one indicator
     * is visible after hideIndicators and a single setVisibility call.
     */
    ImageView stickerImage, colorPickerButton, defaultSwatch,
            swatch1, swatch2, swatch3, swatch4, swatch5, swatch6, swatch7, swatch8, swatch9, swatch10,
            defaultIndicator, indicator1, indicator2, indicator3, indicator4, indicator5,
            indicator6, indicator7, indicator8, indicator9, indicator10,
            pickerIndicator;
    /**
     * colorSeekBar drives opacity through this activity's onProgressChanged. hueSeekBar drives the
     * hue filter through hueSeekListener.
     */
    SeekBar colorSeekBar, hueSeekBar;
    ImageLoader imageLoader;
    File storageDir, tempFile;
    /**
     * This is the color the picker dialog opens on; it starts at white and is updated only when
     * the dialog is confirmed with OK.
     */
    private int pickedColor = Color.WHITE;


    /**
     * Returns a new bitmap of the same size with every pixel recolored by a SRC_ATOP color filter,
     * which keeps each source pixel's alpha. For an opaque color such as #ffe0bd, every visible
     * pixel becomes that solid color at its original alpha, so the shape is kept but its detail is
     * flattened. For the fully transparent default #00000000, SRC_ATOP leaves the source pixels as
     * they were. The input bitmap is not modified.
     */
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        Paint paint = new Paint();
        Bitmap overlayBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas overlayCanvas = new Canvas(overlayBitmap);
        PorterDuffColorFilter overlayFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.OVERLAY);
        paint.setColorFilter(overlayFilter);
        overlayCanvas.drawBitmap(bitmap, 0, 0, paint);
        Bitmap filteredBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas filterCanvas = new Canvas(filteredBitmap);
        // The returned result comes from this second pass, drawn straight from the source bitmap.
        PorterDuffColorFilter tintFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        paint.setColorFilter(tintFilter);
        filterCanvas.drawBitmap(bitmap, 0, 0, paint);
        return filteredBitmap;
    }

    //save Temporary file
    private void saveTempBitmap(Bitmap bitmap) {
        // The target is always the same img.png, so each save replaces the previous temporary
        // file. A null result means the directory could not be created, and nothing is written.
        tempFile = tempImageFile();
        if (tempFile == null) {
            Log.d(logTag, "Error creating media file, check storage permissions: ");
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(tempFile);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(logTag, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(logTag, "Error accessing file: " + e.getMessage());
        }
    }

    /**
     * Maps the hue bar's progress to a signed offset around 100 and applies it as a view color
     * filter. Because the filter sits on the ImageView rather than in the bitmaps, it stays in
     * place when a swatch or opacity change sets a new bitmap.
     */
    SeekBar.OnSeekBarChangeListener hueSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            LogUtils.d(logTag, "Hue Adjust Seekbar");
            // At progress 100 the offset is 0; at 150 it is 50; at 30 it is -70.
            float value = (progress == 100) ? 0 : (float) (progress - 100);
            stickerImage.setColorFilter(ColorFilterUtils.hueFilter(value));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Called from the picker's OK handler, so the next time the dialog opens it starts on the last
     * confirmed color.
     */
    private void setPickedColor(int colorCode) {
        pickedColor = colorCode;
    }

    /**
     * Builds a hidden .TEMP folder under external storage, creating it on first use. It returns
     * null only when that creation fails, and callers must check for null.
     */
    private File tempImageFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + "/.TEMP");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // Only the path is built here; the file itself is created when saveTempBitmap opens a
        // stream to it.
        return new File(mediaStorageDir.getPath() + File.separator
                + "img.png");
    }

    /**
     * Returns a copy of the bitmap drawn with the paint's alpha, which scales every pixel's
     * existing alpha. For example, alpha 255 keeps the image as it is, while 128 roughly halves
     * the opacity, so a pixel already at alpha 200 ends near 100.
     */
    public Bitmap applyAlpha(Bitmap bitmap, int alpha) {
        Bitmap alphaBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas alphaCanvas = new Canvas(alphaBitmap);
        // Clearing to fully transparent means areas the source leaves transparent stay transparent
        // in the copy.
        alphaCanvas.drawARGB(0, 0, 0, 0);
        Paint alphaPaint = new Paint();
        alphaPaint.setAlpha(alpha);
        alphaCanvas.drawBitmap(bitmap, 0, 0, alphaPaint);
        return alphaBitmap;
    }

    // Hides every selection indicator
    public void hideIndicators() {
        defaultIndicator.setVisibility(View.GONE);
        indicator1.setVisibility(View.GONE);
        indicator2.setVisibility(View.GONE);
        indicator3.setVisibility(View.GONE);
        indicator4.setVisibility(View.GONE);
        indicator5.setVisibility(View.GONE);
        indicator6.setVisibility(View.GONE);
        indicator7.setVisibility(View.GONE);
        indicator8.setVisibility(View.GONE);
        indicator9.setVisibility(View.GONE);
        indicator10.setVisibility(View.GONE);
        pickerIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {


        // Every click, including Back, first resets the stored counter and triggers the base class
        // ad calls before the switch picks the action. Any failure in the preference step is
        // logged and does not stop the click.
        try {
            AppUtils.savePreference(getHostActivity(), "Common_Counter", 0);
            AppUtils.handleClick(getHostActivity());
        } catch (Exception e) {
            LogUtils.printException(e);
        }

        showInterstitialAd();
        startRotateAd();

        switch (view.getId()) {
            // SaveFilesTask is created with share set and close unset, so a successful save takes
            // the broadcast-and-finish branch in handleSaveResult.
            case R.id.btn_ok:
                try {
                    LogUtils.log(logTag, "" + tempFile.getAbsolutePath());

                    // The ImageView is passed, not a bitmap, so what is saved is whatever the view
                    // currently shows.
                    new SaveFilesTask(true, false).execute(stickerImage);

                } catch (Exception e) {
                    LogUtils.printException(e);
                }
                break;
            // Each swatch case follows the same steps: tint the untouched original, show it, and
            // move the selection indicator to this swatch. It then resets the opacity bar to 255.
            case R.id.img_default:
                filterState = "0";
                filteredBitmap = tintBitmap(originalBitmap, Color.parseColor(defaultColor));
                stickerImage.setImageBitmap(filteredBitmap);

                hideIndicators();
                defaultIndicator.setVisibility(View.VISIBLE);

                // If this changes the bar's value, onProgressChanged runs at once and redraws
                // filteredBitmap at alpha 255, which sets filterState to "1". If the bar was
                // already at that value, no callback runs and filterState stays "0".
                colorSeekBar.setProgress(255);
                break;
            // Swatches c1 to c10 repeat the default case with their own color field and their own
            // indicator.
            case R.id.c1:
                filterState = "0";
                filteredBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor1));
                stickerImage.setImageBitmap(filteredBitmap);

                hideIndicators();
                indicator1.setVisibility(View.VISIBLE);

                colorSeekBar.setProgress(255);
                break;
            case R.id.c2:
                filterState = "0";
                filteredBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor2));
                stickerImage.setImageBitmap(filteredBitmap);

                hideIndicators();
                indicator2.setVisibility(View.VISIBLE);

                colorSeekBar.setProgress(255);
                break;
            case R.id.c3:
                filterState = "0";
                filteredBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor3));
                stickerImage.setImageBitmap(filteredBitmap);

                hideIndicators();
                indicator3.setVisibility(View.VISIBLE);

                colorSeekBar.setProgress(255);
                break;
            case R.id.c4:
                filterState = "0";
                filteredBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor4));
                stickerImage.setImageBitmap(filteredBitmap);

                hideIndicators();
                indicator4.setVisibility(View.VISIBLE);

                colorSeekBar.setProgress(255);
                break;
            case R.id.c5:
                filterState = "0";
                filteredBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor5));
                stickerImage.setImageBitmap(filteredBitmap);

                hideIndicators();
                indicator5.setVisibility(View.VISIBLE);

                colorSeekBar.setProgress(255);
                break;
            case R.id.c6:
                filterState = "0";
                filteredBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor6));
                stickerImage.setImageBitmap(filteredBitmap);

                hideIndicators();
                indicator6.setVisibility(View.VISIBLE);

                colorSeekBar.setProgress(255);
                break;
            case R.id.c7:
                filterState = "0";
                filteredBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor7));
                stickerImage.setImageBitmap(filteredBitmap);

                hideIndicators();
                indicator7.setVisibility(View.VISIBLE);

                colorSeekBar.setProgress(255);
                break;
            case R.id.c8:
                filterState = "0";
                filteredBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor8));
                stickerImage.setImageBitmap(filteredBitmap);

                hideIndicators();
                indicator8.setVisibility(View.VISIBLE);

                colorSeekBar.setProgress(255);
                break;
            case R.id.c9:
                filterState = "0";
                filteredBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor9));
                stickerImage.setImageBitmap(filteredBitmap);

                hideIndicators();
                indicator9.setVisibility(View.VISIBLE);

                colorSeekBar.setProgress(255);
                break;
            case R.id.c10:
                filterState = "0";
                filteredBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor10));
                stickerImage.setImageBitmap(filteredBitmap);

                hideIndicators();
                indicator10.setVisibility(View.VISIBLE);

                colorSeekBar.setProgress(255);
                break;
            case R.id.img_color_pk:
                // Opens a flower-style color wheel with a lightness slider and a preview, and no
                // alpha slider or hex edit box. Only the OK button changes the sticker; color
                // changes while dragging are just logged, and Cancel does nothing.
                ColorPickerDialogBuilder
                        .with(this)
                        .setTitle("Choose color")
                        .initialColor(pickedColor)
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(10)
                        .setOnColorChangedListener(new OnColorChangedListener() {
                            @Override
                            public void onColorChanged(int selectedColor) {
                                // Handle on color change
                                Log.d("ColorPicker", "onColorChanged: 0x" + Integer.toHexString(selectedColor));
                            }
                        })
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {

                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                // The chosen color is stored before the null check, so it becomes
                                // the dialog's next starting color even if the tint below is
                                // skipped.
                                setPickedColor(selectedColor);
                                // The tint, indicator and opacity reset are applied only when the
                                // dialog supplies a non-null color array.
                                if (allColors != null) {
                                    StringBuilder allColorsStr = null;
                                    for (Integer color : allColors) {
                                        if (color != null) {
                                            if (allColorsStr == null) {
                                                allColorsStr = new StringBuilder("Color List:");
                                            }
                                            allColorsStr.append("\r\n#" + Integer.toHexString(color).toUpperCase());
                                        }
                                    }
                                    // As with the swatches, the tint starts from originalBitmap,
                                    // so choosing a new color discards any earlier tint.
                                    filteredBitmap = tintBitmap(originalBitmap, selectedColor);
                                    stickerImage.setImageBitmap(filteredBitmap);

                                    hideIndicators();
                                    pickerIndicator.setVisibility(View.VISIBLE);

                                    filterState = "0";
                                    colorSeekBar.setProgress(255);
                                }
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .showColorEdit(false)
                        .showColorPreview(true)
                        .showAlphaSlider(false)
                        .showLightnessSlider(true)
                        .setColorEditTextColor(ContextCompat.getColor(this, android.R.color.holo_blue_bright))
                        .build()
                        .show();
                break;
            // Back closes the screen without saving, after the ad calls made at the top of
            // onClick.
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stiker_edit);


        // The banner and interstitial are set up only when the ad setting is on. The rest of the
        // screen does not depend on them.
        if (AppUtils.isAdEnabled(getHostActivity())) {
            setupBannerAd(R.id.adLayout);
            maybeShowInterstitial();
        }

        loadedFlag = "0";
        filterState = "0";
        storageDir = Environment.getExternalStorageDirectory();

        // The default color has zero alpha, so tintBitmap leaves the sticker's own colors
        // unchanged.
        defaultColor = "#00000000";
        // These five are light tones and the next five run from dark to light.
        swatchColor1 = "#ffe0bd";
        swatchColor2 = "#ffcd94";
        swatchColor3 = "#eac086";
        swatchColor4 = "#ffad60";
        swatchColor5 = "#ffe39f";

        swatchColor6 = "#8d5524";
        swatchColor7 = "#c68642";
        swatchColor8 = "#e0ac69";
        swatchColor9 = "#f1c27d";
        swatchColor10 = "#ffdbac";

        //Action Button
        okButton = (Button) findViewById(R.id.btn_ok);
        backButton = (Button) findViewById(R.id.btn_back);

        stickerImage = (ImageView) findViewById(R.id.img_stiker);

        //Default Colors
        defaultSwatch = (ImageView) findViewById(R.id.img_default);
        colorSeekBar = (SeekBar) findViewById(R.id.seekbar_color);
        colorSeekBar.setOnSeekBarChangeListener(this);

        swatch1 = (ImageView) findViewById(R.id.c1);
        swatch2 = (ImageView) findViewById(R.id.c2);
        swatch3 = (ImageView) findViewById(R.id.c3);
        swatch4 = (ImageView) findViewById(R.id.c4);
        swatch5 = (ImageView) findViewById(R.id.c5);
        swatch6 = (ImageView) findViewById(R.id.c6);
        swatch7 = (ImageView) findViewById(R.id.c7);
        swatch8 = (ImageView) findViewById(R.id.c8);
        swatch9 = (ImageView) findViewById(R.id.c9);
        swatch10 = (ImageView) findViewById(R.id.c10);

        colorPickerButton = (ImageView) findViewById(R.id.img_color_pk);

        //default indicator
        defaultIndicator = (ImageView) findViewById(R.id.img_default_r);
        indicator1 = (ImageView) findViewById(R.id.c1_r);
        indicator2 = (ImageView) findViewById(R.id.c2_r);
        indicator3 = (ImageView) findViewById(R.id.c3_r);
        indicator4 = (ImageView) findViewById(R.id.c4_r);
        indicator5 = (ImageView) findViewById(R.id.c5_r);
        indicator6 = (ImageView) findViewById(R.id.c6_r);
        indicator7 = (ImageView) findViewById(R.id.c7_r);
        indicator8 = (ImageView) findViewById(R.id.c8_r);
        indicator9 = (ImageView) findViewById(R.id.c9_r);
        indicator10 = (ImageView) findViewById(R.id.c10_r);
        pickerIndicator = (ImageView) findViewById(R.id.img_color_pk_r);

        // The screen starts with the default swatch marked as selected, which matches the untinted
        // image shown once loading finishes.
        hideIndicators();
        defaultIndicator.setVisibility(View.VISIBLE);


        // The picker icon is multiplied by the saved theme color, which defaults to #424242. If
        // the stored value cannot be parsed, the error is logged and the icon keeps its own
        // colors.
        try {
            int colorCode = Color.parseColor(AppUtils.getPreference(getHostActivity(), "APP_COLOR_THEME", "#424242"));
            colorPickerButton.setColorFilter(colorCode, PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            LogUtils.printException(e);
        }

        GradientDrawable defaultDraw = new GradientDrawable();
        defaultDraw.setColor(Color.parseColor("#424242"));
        defaultDraw.setCornerRadius(5);

        // Each swatch shows its own color as a rounded rectangle, built from the same string used
        // to tint on click, so the preview and the result match.
        GradientDrawable swatch1Draw = new GradientDrawable();
        swatch1Draw.setColor(Color.parseColor(swatchColor1));
        swatch1Draw.setCornerRadius(5);
        swatch1.setImageDrawable(swatch1Draw);

        GradientDrawable swatch2Draw = new GradientDrawable();
        swatch2Draw.setColor(Color.parseColor(swatchColor2));
        swatch2Draw.setCornerRadius(5);
        swatch2.setImageDrawable(swatch2Draw);

        GradientDrawable swatch3Draw = new GradientDrawable();
        swatch3Draw.setColor(Color.parseColor(swatchColor3));
        swatch3Draw.setCornerRadius(5);
        swatch3.setImageDrawable(swatch3Draw);

        GradientDrawable swatch4Draw = new GradientDrawable();
        swatch4Draw.setColor(Color.parseColor(swatchColor4));
        swatch4Draw.setCornerRadius(5);
        swatch4.setImageDrawable(swatch4Draw);

        GradientDrawable swatch5Draw = new GradientDrawable();
        swatch5Draw.setColor(Color.parseColor(swatchColor5));
        swatch5Draw.setCornerRadius(5);
        swatch5.setImageDrawable(swatch5Draw);

        GradientDrawable swatch6Draw = new GradientDrawable();
        swatch6Draw.setColor(Color.parseColor(swatchColor6));
        swatch6Draw.setCornerRadius(5);
        swatch6.setImageDrawable(swatch6Draw);

        GradientDrawable swatch7Draw = new GradientDrawable();
        swatch7Draw.setColor(Color.parseColor(swatchColor7));
        swatch7Draw.setCornerRadius(5);
        swatch7.setImageDrawable(swatch7Draw);

        GradientDrawable swatch8Draw = new GradientDrawable();
        swatch8Draw.setColor(Color.parseColor(swatchColor8));
        swatch8Draw.setCornerRadius(5);
        swatch8.setImageDrawable(swatch8Draw);

        GradientDrawable swatch9Draw = new GradientDrawable();
        swatch9Draw.setColor(Color.parseColor(swatchColor9));
        swatch9Draw.setCornerRadius(5);
        swatch9.setImageDrawable(swatch9Draw);

        GradientDrawable swatch10Draw = new GradientDrawable();
        swatch10Draw.setColor(Color.parseColor(swatchColor10));
        swatch10Draw.setCornerRadius(5);
        swatch10.setImageDrawable(swatch10Draw);


        // All clickable views share this activity's onClick, which picks the action by view id.
        defaultSwatch.setOnClickListener(this);
        swatch1.setOnClickListener(this);
        swatch2.setOnClickListener(this);
        swatch3.setOnClickListener(this);
        swatch4.setOnClickListener(this);
        swatch5.setOnClickListener(this);
        swatch6.setOnClickListener(this);
        swatch7.setOnClickListener(this);
        swatch8.setOnClickListener(this);
        swatch9.setOnClickListener(this);
        swatch10.setOnClickListener(this);
        colorPickerButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        imageLoader = ImageLoader.getInstance();
        // The path comes from the sticker_path extra. A missing extra leaves it null, and both
        // loaders below then receive that value.
        stickerPath = getIntent().getStringExtra("sticker_path");
        LogUtils.log(logTag, "stiker_path--------" + stickerPath);

        //load images
        Glide.with(getApplicationContext()).load(stickerPath)
                .asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                // Glide and the ImageLoader below both load the same path. Whichever completes
                // later replaces originalBitmap and resets the shown image to the untinted
                // version, even if a swatch was already chosen.
                originalBitmap = resource;
                filteredBitmap = tintBitmap(originalBitmap, Color.parseColor(defaultColor));
                stickerImage.setImageBitmap(filteredBitmap);

                // The flag makes only the first completed load write the temporary PNG copy, so
                // the second loader does not write it again.
                if(loadedFlag.equals("0")) {
                    loadedFlag = "1";
                    saveTempBitmap(originalBitmap);
                }
            }
        });

        imageLoader.loadImage("file://" + stickerPath, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // This mirrors the Glide callback and shares loadedFlag with it.
                originalBitmap = loadedImage;
                filteredBitmap = tintBitmap(originalBitmap, Color.parseColor(defaultColor));
                stickerImage.setImageBitmap(filteredBitmap);

                if(loadedFlag.equals("0")) {
                    loadedFlag = "1";
                    saveTempBitmap(originalBitmap);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        // The hue bar is wired last, after both loads have been started; it works on the ImageView
        // and does not wait for a bitmap.
        hueSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust_color);
        hueSeekBar.setOnSeekBarChangeListener(hueSeekListener);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // filteredBitmap is set once the sticker has loaded; until then the bar changes nothing.
        if (filteredBitmap == null) {
            return;
        }
        filterState = "1";
        // The alpha is always applied to filteredBitmap, never to the previous result, so it does
        // not compound. Moving the bar from 100 to 200 gives alpha 200, not a product of the two.
        adjustedBitmap = applyAlpha(filteredBitmap, progress);
        // Progress is passed straight through as the paint alpha, so the bar's range sets the
        // opacity range; 255 means fully opaque.
        stickerImage.setImageBitmap(applyAlpha(filteredBitmap, progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * These are the quality and format passed to AppUtils.saveBitmap when the OK button saves the
     * sticker.
     */
    private int saveQuality = 100;
    private String saveFormat = "png";

    /**
     * Runs the save off the UI thread. The loading indicator is shown in onPreExecute, the bitmap
     * is saved in doInBackground, and the result is handled on the UI thread in onPostExecute.
     */
    private class SaveFilesTask extends AsyncTask<ImageView, Integer, String> {
        final boolean shareAfterSave;
        final boolean closeAfterSave;

        /**
         * When both flags are set, close takes priority over share in handleSaveResult.
         */
        public SaveFilesTask(boolean isShare, boolean isClose) {
            this.shareAfterSave = isShare;
            this.closeAfterSave = isClose;
        }

        /**
         * Returns the saved file's path, or null if the view gives no bitmap or saving throws. The
         * error is logged rather than passed on.
         */
        protected String saveImage(ImageView... params) {
            String savedImagePath = null;
            try {
                ImageView mainImage = params[0];
                // The bitmap is taken from the view rather than from filteredBitmap, so it
                // reflects the image currently displayed.
                Bitmap mainBitmap = AppUtils.getBitmapFromView(mainImage);
                if (mainBitmap != null) {
                    savedImagePath = AppUtils.saveBitmap(getHostActivity(), mainBitmap, "temp", saveQuality, saveFormat);
                }
            } catch (Exception e) {
                LogUtils.logError(getHostActivity(), "SaveFilesTask", e);
            }
            return savedImagePath;
        }

        /**
         * Always hides the loading indicator first. A null or empty path ends here and leaves the
         * screen open with no message.
         */
        protected void handleSaveResult(String result) {
            super.onPostExecute(result);
            try {
                showLoadingIndicator(false);
                if (result == null || result.length() == 0) {
                    return;
                }

                // Close just finishes the host activity. Share sends two broadcasts and then
                // finishes this screen.
                if (closeAfterSave) {
                    getHostActivity().finish();
                } else if (shareAfterSave) {
                    // The first broadcast carries FINISHLIST=FINISH under the ACTION_LIST action
                    // for whichever receivers are registered for it.
                    Intent finishIntent = new Intent();
                    finishIntent.setAction("ACTION_LIST");
                    Bundle finishBundle = new Bundle();
                    finishBundle.putString("FINISHLIST", "FINISH");
                    finishIntent.putExtras(finishBundle);
                    sendBroadcast(finishIntent);

                    // The second broadcast hands the saved image path under the same sticker_path
                    // key that this screen reads from its own intent.
                    Intent intent = new Intent();
                    intent.setAction("ACTION_DASH");
                    Bundle bundle = new Bundle();
                    bundle.putString("sticker_path", result);
                    intent.putExtras(bundle);
                    sendBroadcast(intent);
                    finish();
                }
            } catch (Exception e) {
                Toast.makeText(getHostActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                LogUtils.printException(e);
            }
        }

        /**
         * Only delegates to saveImage, which holds the work and catches its own exceptions.
         */
        @Override
        protected String doInBackground(ImageView... params) {
            return saveImage(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleSaveResult(result);
        }

        /**
         * Shows the loading indicator on the UI thread before the background save starts.
         * handleSaveResult hides it again.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingIndicator(true);
        }
    }
}
