/*
 * Lets the user compose one text label, set its font, style, colour or two-colour vertical
 * gradient, size, opacity and shadow, and then saves the rendered label as a PNG whose absolute
 * path goes back to the caller as the "text_path" extra with RESULT_OK. onCreate binds every view
 * and fills the font and colour galleries, so all listeners depend on it having run first. The
 * listeners share fields such as fillColor, gradientEndColor, solidColor, isSingleColor, textSize,
 * shadowOffset and shadowRadius, so each redraw reuses the settings the other controls last left.
 * Every button click goes through a single listener that first handles ads and the storage
 * permission.
 */
package com.briroto.minnie.mouse.photoeditor.Activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.briroto.minnie.mouse.photoeditor.R;
import com.briroto.minnie.mouse.photoeditor.adapter.ColorAdapter;
import com.briroto.minnie.mouse.photoeditor.adapter.FontAdapter;
import com.briroto.minnie.mouse.photoeditor.options.Badge;
import com.briroto.minnie.mouse.photoeditor.options.Option;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Builds on AdBaseActivity, whose getHostActivity, banner, interstitial and storage-permission
 * helpers are used throughout this class.
 */
public class TextActivity extends AdBaseActivity {
    private String tag = getClass().getSimpleName();
    /**
     * Assigned in onCreate. buttonClickListener tells the clicked control apart by comparing the
     * view reference with these fields, not by id.
     */
    ImageView cancelButton, doneButton, fontButton, colorButton, styleButton,
            inputButton, boldButton, singleColorView, singleColorSelected,
            multiColorView, multiColorSelected;

    LinearLayout fontLayout, colorLayout, textStyleLayout;
    /**
     * One Badge per FontFamily entry. The active flag marks the font the adapter shows as chosen.
     */
    ArrayList<Badge> fontItems = new ArrayList<>();
    ArrayList<Option> colorItems = new ArrayList<>();
    /**
     * Built from the same colorArray as colorItems but kept as a separate list, so the text and
     * shadow galleries each keep their own selection mark.
     */
    ArrayList<Option> shadowColorItems = new ArrayList<>();
    Gallery fontGallery, colorGallery, shadowColorGallery;
    RelativeLayout textLayout;
    Button okButton;
    TextView textView;
    /**
     * At most one dialog is tracked. Each show method closes the previous one through
     * dismissDialog before it builds a new one.
     */
    private AlertDialog dialog;
    /**
     * Dismisses the dialog if it is showing, then cancels it and clears the field. Any exception
     * is logged, so closing a dialog whose window is already gone does not end the activity.
     */
    private void dismissDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog.cancel();
                dialog = null;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
    /**
     * Opens a single-line text prompt. OK copies the entry into textView, and Cancel only closes
     * the prompt, leaving the text unchanged. Because it is not cancelable from outside, only
     * these two buttons close it.
     */
    private void showTextInputDialog() {
        try {
            dismissDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getHostActivity()));
            builder.setTitle(R.string.enter_text);
            builder.setCancelable(false); // Do not cancel on click outside
            final EditText editText = new EditText(getHostActivity());
            editText.setHint(R.string.enter_your_text);
            editText.setHintTextColor(Color.BLACK);
            editText.setTextColor(Color.BLACK);
            // Prefilled with the current label so the user edits it instead of retyping it.
            editText.setText(textView.getText().toString());
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            builder.setView(editText);
            builder.setPositiveButton(
                    R.string.btn_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            try {
                                // An empty entry is applied as typed, which leaves the label
                                // blank.
                                String inputString= editText.getText().toString();
                                try {
                                    textView.setText(inputString);
                                } catch (Exception e) {
                                    LogUtils.logException(e);
                                }
                                if (dialogInterface != null)
                                    dialogInterface.dismiss();
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }
                    });

            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (dialogInterface != null)
                        try {
                            dialogInterface.dismiss();
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                }

            });

            // Kept in the field so the next show call, or dismissDialog, can close it.
            dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
    /**
     * Index of the last row chosen in the FontStyle list, from 0 to 3. It is passed as the checked
     * item so the dialog reopens with that row marked.
     */
    private int fontStyle = 0;

    /**
     * Shows the FontStyle list as single-choice rows with no buttons. Picking a row applies it at
     * once.
     */
    private void showFontStyleDialog() {
        try {
            dismissDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getHostActivity()));
            builder.setTitle(R.string.titlefontstyle);
            builder.setSingleChoiceItems(R.array.FontStyle, fontStyle,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface,
                                            int which) {
                            // Indices 1, 2 and 3 map to BOLD, ITALIC and BOLD_ITALIC. Any other
                            // index falls back to NORMAL. Passing getTypeface() keeps the current
                            // font family and changes only the style; NORMAL goes through
                            // Typeface.create, as setTypeface with style 0 keeps a bold face.
                            if (which == 3) {
                                fontStyle = 3;
                                textView.setTypeface(textView.getTypeface(), Typeface.BOLD_ITALIC);
                                textView.invalidate();
                            }
                            else if (which == 2) {
                                fontStyle = 2;
                                textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
                                textView.invalidate();
                            }
                            else if (which == 1) {
                                fontStyle = 1;
                                textView.setTypeface(textView.getTypeface(),Typeface.BOLD);
                                textView.invalidate();
                            }
                            else {
                                fontStyle = 0;
                                textView.setTypeface(Typeface.create(textView.getTypeface(), Typeface.NORMAL));
                                textView.invalidate();
                            }
                            // A single-choice list does not close on its own when a row is picked,
                            // so the dialog is closed here.
                            dismissDialog();
                        }
                    });

            dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
    /**
     * The face last loaded from assets by the font gallery or by onCreate.
     */
    private Typeface typeface;
    /**
     * Set just before saveTextImage. The fixed file name means each save overwrites the previous
     * image.
     */
    File outputFile;
    CheckBox gradientCheckBox;
    SeekBar sizeSeekBar, opacitySeekBar, shadowOffsetSeekBar,
            shadowRadiusSeekBar;
    /**
     * Size passed to setTextSize. applyGradient also uses it to place the gradient band, from
     * textSize to twice textSize. It starts at 30 until the size seek bar moves.
     */
    private int textSize = 30;
    /**
     * The same value is used for dx and dy, so the shadow only ever moves along the diagonal.
     */
    private int shadowOffset = 0;
    private int shadowRadius =0;
    /**
     * True while the colour gallery edits the start colour (fillColor), false while it edits
     * gradientEndColor.
     */
    private boolean isSingleColor = true;
    /**
     * True while the gradient checkbox is off. In that case both gradient ends get fillColor, so
     * the shader paints a single colour.
     */
    private boolean solidColor = true;
    /**
     * Colour strings from colorArray. Each use sends them through Color.parseColor.
     */
    private String fillColor,gradientEndColor;
    private String shadowColor;
    FontAdapter fontAdapter;
    ColorAdapter colorAdapter, shadowColorAdapter;
    /**
     * Checking the box draws the gradient from fillColor to gradientEndColor. Unchecking it
     * installs a shader with fillColor at both ends instead of removing the shader.
     */
    View.OnClickListener gradientClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (((CheckBox) view).isChecked()) {
                solidColor = false;
                applyGradient(fillColor, gradientEndColor);
            } else {
                solidColor = true;
                applyGradient(fillColor, fillColor);

            }

        }
    };
    /**
     * Clears every active flag and then sets the clicked one, so exactly one font is marked. It
     * then reloads the face from the asset path held by the clicked entry.
     */
    AdapterView.OnItemClickListener fontItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            for (int i = 0; i < fontItems.size(); i++)
                fontItems.get(i).active = false;
            fontItems.get(position).active = true;
            fontAdapter.setFonts(fontItems);
            typeface = Typeface.createFromAsset(getHostActivity().getAssets(),
                    fontAdapter.getFont(position).name);
            textView.setTypeface(typeface);

        }
    };
    /**
     * Marks only the clicked colour, then stores its label as the start or end colour depending on
     * isSingleColor, and redraws. For example, with the end swatch selected and the gradient box
     * unchecked, the new colour goes into gradientEndColor, but the text stays fillColor until the
     * box is checked.
     */
    AdapterView.OnItemClickListener colorItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            Log.i("check", "in textcolor text" + position);
            for (int i = 0; i < colorItems.size(); i++)
                colorItems.get(i).enabled = false;
            colorItems.get(position).enabled = true;
            colorAdapter.setColors(colorItems);
            if (isSingleColor)
                fillColor = colorAdapter.getColor(position).label;
            else
                gradientEndColor = colorAdapter.getColor(position).label;

            if (solidColor)
                applyGradient(fillColor,fillColor);
            else
                applyGradient(fillColor, gradientEndColor);
            // Tints both swatches with the current start and end colours, so they show what the
            // gradient would use.
            try{
                singleColorView.setColorFilter(Color.parseColor(fillColor));
                multiColorView.setColorFilter(Color.parseColor(gradientEndColor));
            }catch (Exception e){
                LogUtils.logException(e);
            }


        }
    };
    AdapterView.OnItemClickListener shadowColorClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            // The shadow gallery has its own list, so the text colour gallery keeps its mark.
            for (int i = 0; i < shadowColorItems.size(); i++)
                shadowColorItems.get(i).enabled = false;
            shadowColorItems.get(position).enabled = true;
            shadowColorAdapter.setColors(shadowColorItems);
            shadowColor = shadowColorAdapter.getColor(position).label;
            // Removes the shader so that setTextColor below takes effect. After a shadow pick the
            // text is a solid fillColor even when the gradient box is checked, until the box or a
            // text colour is clicked again.
            textView.getPaint().setShader(null);
            // Uses the current radius and offset. Android's setShadowLayer drops the shadow when
            // the radius is 0, so the shadow colour shows only after the radius seek bar gives a
            // value of at least 1.
            textView.setShadowLayer(shadowRadius, shadowOffset,
                    shadowOffset, Color.parseColor(shadowColor));
            textView.setTextColor(Color.parseColor(fillColor));
            textView.invalidate();

        }
    };

    /**
     * A single listener serves all four seek bars and tells them apart by view id. The start and
     * stop touch callbacks do nothing.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.seekBar:
                    // setTextSize updates the text right away. The gradient band is only moved at
                    // the next applyGradient call, because the current shader is not rebuilt here.
                    textSize = progress;
                    textView.setTextSize(textSize);
                    break;
                case R.id.textOpacitySeekBar:
                    try{
                        // Maps progress to view alpha. For example, progress 50 gives 0.5 and
                        // progress 100 gives fully opaque.
                        textView.setAlpha(progress / 100.0F);
                    }catch (Exception e){
                        LogUtils.logException(e);
                    }

                    break;
                case R.id.shadwoXYSeekBar:
                    // Integer division in steps of 5, shifted by 10. For example, progress 0 gives
                    // -10 (up and left), 50 and 52 give 0, and 75 gives 5.
                    shadowOffset = ((progress / 5) - 10);
                    textView.setShadowLayer(shadowRadius, shadowOffset,
                            shadowOffset, Color.parseColor(shadowColor));
                    textView.invalidate();
                    break;

                case R.id.shadowRadiosSeekBar:
                    // For example, progress 40 gives radius 8, and any progress below 5 gives 0,
                    // which removes the shadow.
                    shadowRadius = progress / 5;
                    textView.setShadowLayer(shadowRadius, shadowOffset,
                            shadowOffset, Color.parseColor(shadowColor));
                    textView.invalidate();
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * On every click, including Cancel, it resets the counter preference, shows ads and checks the
     * storage permission. Without the permission it requests it and drops the click, so the user
     * must tap again after granting it.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            try {
                AppUtils.setPreference(getHostActivity(), "Common_Counter", 0);
                AppUtils.updateCounter(getHostActivity());
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            showInterstitialAd();
            startRotateAd();
            boolean hasPermission = true;
            if (!hasStoragePermission()) {
                requestStoragePermission(AppConstants.PERMISSION_ALL);
                hasPermission = false;
            }

            if (!hasPermission) {
                return;
            }
            if (view == okButton || view == doneButton) {
                // The file is placed in the app's internal files directory.
                outputFile = new File(getFilesDir(), "Nature_1.png");
                Intent intent = new Intent();
                // saveTextImage runs before setResult and finish, so the file already exists when
                // the caller reads the path.
                intent.putExtra("text_path", saveTextImage());
                setResult(RESULT_OK, intent);
                finish();
            } else if (view == cancelButton) {
                setResult(RESULT_CANCELED);
                finish();

            } else if (view == inputButton) {
                showTextInputDialog();

            } else if (view == fontButton) {
                // All option panels are hidden first, so only one of the font, colour and style
                // panels is visible at a time.
                hideOptionLayouts();
                fontLayout.setVisibility(View.VISIBLE);
                fontButton.setImageResource(R.drawable.btn_text_style);

            } else if (view == colorButton) {
                hideOptionLayouts();
                colorLayout.setVisibility(View.VISIBLE);
                singleColorSelected.setVisibility(View.VISIBLE);

            } else if (view == styleButton) {
                hideOptionLayouts();
                textStyleLayout.setVisibility(View.VISIBLE);
                styleButton.setImageResource(R.drawable.btn_text_glow);

            } else if (view == boldButton) {
                showFontStyleDialog();

            } else if (view == singleColorView) {
                singleColorSelected.setVisibility(View.VISIBLE);
                multiColorSelected.setVisibility(View.GONE);
                isSingleColor = true;
                singleColorView.setImageResource(R.drawable.btn_color1_hover);
                multiColorView.setImageResource(R.drawable.btn_color2);
            } else if (view == multiColorView) {
                multiColorSelected.setVisibility(View.VISIBLE);
                singleColorSelected.setVisibility(View.GONE);
                isSingleColor = false;
                singleColorView.setImageResource(R.drawable.btn_color1);
                multiColorView.setImageResource(R.drawable.btn_color2_hover);
            }
        }
    };
    /**
     * Enables the drawing cache, lays textLayout out at its measured size, and writes the cache
     * bitmap as a PNG to outputFile. If the write fails, the error is logged, but notifyFileSaved
     * still runs and the path is still returned.
     */
    private String saveTextImage() {
        textLayout.setDrawingCacheEnabled(true);
        textLayout.layout(0, 0, textLayout.getMeasuredWidth(),
                textLayout.getMeasuredHeight());

        // Get drawing cache
        Bitmap bitmap = textLayout.getDrawingCache(true);
        try (FileOutputStream out = new FileOutputStream(outputFile)) {
            // Output file
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtils.logException(e);
        }
        AppUtils.notifyFileSaved(getHostActivity(), outputFile);

        LogUtils.log(tag, "text_path:" + outputFile.getAbsolutePath());
        return outputFile.getAbsolutePath();
    }

    /**
     * Hides all three option panels. Callers then show the one that was chosen.
     */
    private void hideOptionLayouts() {
        colorLayout.setVisibility(View.GONE);
        fontLayout.setVisibility(View.GONE);
        textStyleLayout.setVisibility(View.GONE);
    }
    /**
     * Sets a vertical linear gradient on the text paint, running from startColor at y = textSize
     * to endColor at y = 2 * textSize. CLAMP keeps the start colour above that band and the end
     * colour below it. For example, with textSize 30 the blend runs from y 30 to 60. Equal colours
     * give a flat fill.
     */
    public void applyGradient(String startColor, String endColor){
        textView.getPaint().setShader(
                new LinearGradient(0, textSize*1,
                        0, textSize*2,
                        new int[]{
                                Color.parseColor(startColor),
                                Color.parseColor(endColor)},
                        new float[]{0, 1}, Shader.TileMode.CLAMP));
        textView.getPaint().setStrokeWidth(5);
        textView.invalidate();

    }
    /**
     * Views are looked up only after setContentView. Lists and adapters are filled before the
     * colour lookups at indices 10 and 20, so colorArray must have at least 21 entries.
     */
    @Override
    @SuppressLint("WrongViewCast")
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        if (AppUtils.shouldShowAds(getHostActivity())) {
            setupBannerAd(R.id.adLayout);
            maybeShowInterstitial();
        }
        cancelButton = (ImageView) findViewById(R.id.btn_cancel);
        doneButton = (ImageView) findViewById(R.id.btn_done);
        okButton = (Button) findViewById(R.id.btn_ok);
        textLayout = (RelativeLayout) findViewById(R.id.textviewLayout);
        textView = (TextView) findViewById(R.id.textView);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTextInputDialog();
            }
        });
        inputButton = (ImageView) findViewById(R.id.inputKet);
        fontButton = (ImageView) findViewById(R.id.btn_font);
        colorButton = (ImageView) findViewById(R.id.btn_textColor);
        styleButton = (ImageView) findViewById(R.id.btn_textStyle);
        fontLayout = (LinearLayout) findViewById(R.id.fontLayout);
        colorLayout = (LinearLayout) findViewById(R.id.colorLayout);
        textStyleLayout = (LinearLayout) findViewById(R.id.textStyleLayout);
        boldButton = (ImageView) findViewById(R.id.btn_normal_bold_font);
        singleColorView = (ImageView) findViewById(R.id.btn_singleColor);
        singleColorSelected = (ImageView) findViewById(R.id.btn_singleColor_seleted);
        multiColorView = (ImageView) findViewById(R.id.btn_multiColor);
        multiColorSelected = (ImageView) findViewById(R.id.btn_multiColor_seleted);
        cancelButton.setOnClickListener(buttonClickListener);
        doneButton.setOnClickListener(buttonClickListener);
        okButton.setOnClickListener(buttonClickListener);
        inputButton.setOnClickListener(buttonClickListener);
        fontButton.setOnClickListener(buttonClickListener);
        colorButton.setOnClickListener(buttonClickListener);
        styleButton.setOnClickListener(buttonClickListener);
        boldButton.setOnClickListener(buttonClickListener);
        singleColorView.setOnClickListener(buttonClickListener);
        multiColorView.setOnClickListener(buttonClickListener);
        // The lists are emptied before being filled from resources, so entries are not duplicated.
        fontItems.clear();
        String[] fontNames = getResources().getStringArray(
                R.array.FontFamily);
        for (int i = 0; i < fontNames.length; i++)
            fontItems.add(new Badge(fontNames[i], false));
        colorItems.clear();
        shadowColorItems.clear();
        String[] colorNames = getResources().getStringArray(
                R.array.colorArray);
        for (int i = 0; i < colorNames.length; i++) {
            colorItems.add(new Option(colorNames[i], false));
            shadowColorItems.add(new Option(colorNames[i], false));
        }

        fontAdapter = new FontAdapter(getHostActivity());
        fontGallery = (Gallery) findViewById(R.id.fontGallery);
        fontGallery.setAdapter(fontAdapter);

        // The first font is marked to match the face that is loaded for position 0 further down.
        if (fontItems.size() > 0)
            fontItems.get(0).active = true;
        fontAdapter.setFonts(fontItems);
        fontGallery.setOnItemClickListener(fontItemClickListener);

        colorAdapter = new ColorAdapter(getHostActivity());
        colorGallery = (Gallery) findViewById(R.id.colorGallery);
        colorGallery.setAdapter(colorAdapter);

        if (colorItems.size() > 0)
            colorItems.get(0).enabled = true;
        colorAdapter.setColors(colorItems);

        colorGallery.setOnItemClickListener(colorItemClickListener);

        // Entry 10 starts as both the fill colour and the end colour, so the text begins as a
        // solid fill.
        fillColor = colorAdapter.getColor(10).label;
        gradientEndColor = colorAdapter.getColor(10).label;
        try{
            singleColorView.setColorFilter(Color.parseColor(fillColor));
            multiColorView.setColorFilter(Color.parseColor(gradientEndColor));
        }catch (Exception e){
            LogUtils.logException(e);
        }

        shadowColorAdapter = new ColorAdapter(getHostActivity());
        shadowColorGallery = (Gallery) findViewById(R.id.shadowcolorGallery);
        shadowColorGallery.setAdapter(shadowColorAdapter);

        shadowColorAdapter.setColors(shadowColorItems);

        shadowColorGallery.setOnItemClickListener(shadowColorClickListener);
        // No shadow entry is marked at start. The shadow colour begins as entry 20, and it stays
        // invisible because the radius is 0.
        shadowColor = shadowColorAdapter.getColor(20).label;

        sizeSeekBar = (SeekBar) findViewById(R.id.seekBar);
        sizeSeekBar.setOnSeekBarChangeListener(seekBarListener);

        opacitySeekBar = (SeekBar) findViewById(R.id.textOpacitySeekBar);
        opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);

        shadowOffsetSeekBar = (SeekBar) findViewById(R.id.shadwoXYSeekBar);
        shadowOffsetSeekBar.setOnSeekBarChangeListener(seekBarListener);

        shadowRadiusSeekBar = (SeekBar) findViewById(R.id.shadowRadiosSeekBar);
        shadowRadiusSeekBar.setOnSeekBarChangeListener(seekBarListener);

        gradientCheckBox = (CheckBox) findViewById(R.id.colorCheckBox);
        gradientCheckBox.setOnClickListener(gradientClickListener);

        // Loads the first font and applies the initial fill. If this fails, the trace is printed
        // and the text keeps its default face and paint.
        try {
            typeface = Typeface.createFromAsset(getHostActivity().getAssets(),
                    fontAdapter.getFont(0).name);
            textView.setTypeface(typeface);

            if (solidColor)
                applyGradient(fillColor, fillColor);
            else
                applyGradient(fillColor, gradientEndColor);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (AppUtils.shouldShowAds(getHostActivity())) {
            setupBannerAd(R.id.adLayout);
            maybeShowInterstitial();
        }
    }

    /**
     * The banner is removed before the activity is torn down. A failure there is logged so that
     * super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            removeBannerAd(true);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        super.onDestroy();
    }
}
