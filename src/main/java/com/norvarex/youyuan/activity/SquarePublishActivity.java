/*
 * Collects a new square post made of a main text, a tag field, a demand field and images, uploads
 * it to square/addSquare and returns the created post to the caller. The "index" extra picks the
 * hints and label title, and index 2 turns the tag field into a whole-number reward amount. paths
 * feeds the image grid and ends with the addStr sentinel, the tile that opens the photo popup;
 * camera and gallery results go in before it, with both sources capped at five images. The publish
 * button stays disabled until all three text fields are non-empty. Pressing it checks for keywords
 * and validates the amount, then hands the form to DealPicTask, which compresses the images off
 * the main thread before posting.
 */
package com.norvarex.youyuan.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.adapter.DynamicPublishAdapter;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.base.BaseListAdapter;
import com.norvarex.youyuan.base.MyApp;
import com.norvarex.youyuan.bean.SquareInfo;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.customview.SelPicPopupWindows;
import com.norvarex.youyuan.helper.BaiduMapUtil;
import com.norvarex.youyuan.helper.Constants;
import com.norvarex.youyuan.utils.AHC;
import com.norvarex.youyuan.utils.BitmapUtil;
import com.norvarex.youyuan.utils.FileUtil;
import com.norvarex.youyuan.utils.MyMap;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发布广场
 */
public class SquarePublishActivity extends BaseActivity {
    private EditText et_content, et_tag_content, et_demand;
    private GridView gv_images;
    private TextView tv_right;
    private DynamicPublishAdapter adapter;
    private List<String> paths;
    private ProgressDialog progressDialog;
    /**
     * Sentinel string kept as the last element of paths; the grid shows it as the add tile, and it
     * is stripped before paths goes to the picker.
     */
    private String addStr = "addTag";
    /**
     * Target file for the pending camera capture; onActivityResult checks that the camera actually
     * wrote it.
     */
    private File photoFile;
    protected SelPicPopupWindows pw;
    private LinearLayout parLayout;
    private TextView tv_tag;
    /**
     * Passed through unchanged as the post's type in the server request.
     */
    private String type;
    /**
     * Selects entries of square_content_hints and square_lable_titles; 2 means a reward post whose
     * tag is an amount.
     */
    private int index;
    private User curUser;
    /**
     * One flag per text field, each true while its field is non-empty; setHaveDynamic combines all
     * three.
     */
    protected boolean haveContent;
    protected boolean haveDemand;
    protected boolean havetTagContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_square_publish);
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        parLayout = (LinearLayout) findViewById(R.id.ll_parent);
        tv_right = (TextView) findViewById(R.id.tv_base_title_right_text);
        tv_tag = (TextView) findViewById(R.id.tv_square_tag);
        et_content = (EditText) findViewById(R.id.et_content);
        et_tag_content = (EditText) findViewById(R.id.et_tag_content);
        et_demand = (EditText) findViewById(R.id.et_demand);
        gv_images = (GridView) findViewById(R.id.gv_item_active);
        // Starts disabled because all fields begin empty; only setHaveDynamic enables it.
        tv_right.setEnabled(false);
    }

    @Override
    public void initData() {
        curUser = MyApp.getInstance().getUser(2);
        type = getIntent().getStringExtra("type");
        index = getIntent().getIntExtra("index", 0);
        logE("publish","index--"+index);
        String[] hints = getResources().getStringArray(R.array.square_content_hints);
        String[] lable_titles = getResources().getStringArray(R.array.square_lable_titles);

        int lableHintResId;
        // A reward post gets a numeric keyboard and the reward hint, but the submit handler still
        // parses and range-checks the value.
        if (index == 2) {
            lableHintResId = R.string.square_tag_content_hint_offer_a_reward;
            et_tag_content.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            lableHintResId = R.string.square_tag_content_hint_other;
        }
        et_content.setHint(hints[index]);
        tv_tag.setText(lable_titles[index]);
        et_tag_content.setHint(lableHintResId);

        paths = new ArrayList<>();
        // The grid starts with only the add tile.
        paths.add(addStr);
        adapter = new DynamicPublishAdapter(this, paths);
        gv_images.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        adapter.setOnDefaultClickListener(new BaseListAdapter.OnDefaultClickListener() {
            @Override
            public void onItemClick(int position) {
                int num = adapter.getCount();
                // Only the last tile, the add tile, reacts here; taps on image tiles do nothing.
                if (position == num - 1) {
                    // The popup and its two button listeners are built once and reused on later
                    // taps.
                    if (pw == null) {
                        pw = new SelPicPopupWindows(SquarePublishActivity.this);
                        pw.bt_takePhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                takePhoto();
                                pw.dismiss();
                            }
                        });
                        pw.bt_selPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(SquarePublishActivity.this, LocalImgsActivity.class);
                                // The picker receives only real paths. paths keeps its sentinel
                                // until request 8 returns the new choice.
                                ArrayList<String> chosen = new ArrayList<>(paths);
                                chosen.remove(addStr);
                                intent.putStringArrayListExtra("paths", chosen);
                                intent.putExtra("maxNum", 5);
                                // The reply replaces the whole selection in onActivityResult
                                // instead of adding to it.
                                startActivityForResult(intent, Constants.REQUESTCODE_TAKE_LOCAL);
                                pw.dismiss();
                            }
                        });
                    }
                    pw.showAtLocation(parLayout);
                }
            }
        });

        adapter.setOnDeleteClickListener(new DynamicPublishAdapter.OnDeleteClickListener() {
            @Override
            public void onItemClickDelete(int position) {
                paths.remove(position);
                adapter.notifyDataSetChanged();
                setHaveDynamic();
            }
        });
        et_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only emptiness matters, so text made only of spaces counts as content.
                if (s.length() > 0) {
                    haveContent = true;
                } else {
                    haveContent = false;
                }
                setHaveDynamic();
            }
        });
        et_tag_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    havetTagContent = true;
                } else {
                    havetTagContent = false;
                }
                setHaveDynamic();
            }
        });
        et_demand.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    haveDemand = true;
                } else {
                    haveDemand = false;
                }
                setHaveDynamic();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_content.getText().toString();
                // The keyword list is reread from assets on every press; if reading fails, the
                // check uses whatever lines were read, possibly none.
                List<String> keyWords = getFromAssets();
                int size =keyWords.size();
                for (int i = 0; i < size; i++) {
                   // A plain substring test, so a keyword anywhere in the text blocks the post,
                   // even inside a longer word.
                   if (content.contains(keyWords.get(i)))
                    {
                        showToast("发言中包含了敏感词");
                        return;
                    }
                }
                String lable = et_tag_content.getText().toString();
                String demand = et_demand.getText().toString();
                // The reward amount must parse as an int from 50 to 10000 inclusive; empty or
                // non-numeric text also falls to MAX_VALUE and is rejected. Example: "0050" parses
                // to 50, passes, and is sent as "50"; "49" and "-100" are refused.
                if (2 == index) {
                    int money;
                    try {
                        money = Integer.valueOf(lable);
                    } catch (NumberFormatException e) {
                        money = Integer.MAX_VALUE;// 位数太多，同样超限
                    }
                    if (money < 50 || money > 10000) {
                        showToast("金额超限");
                        return;
                    }
                    lable = String.valueOf(money);
                }
                SquareInfo squareInfo = new SquareInfo();
                squareInfo.setAccount(curUser.getAccount());
                squareInfo.setType(type);
                squareInfo.setContent(content);
                squareInfo.setLable(lable);
                squareInfo.setDemand(demand);
                // The address is sent as "latitude,longitude" only when a location fix exists;
                // otherwise it is left unset.
                if (BaiduMapUtil.getBDLocation() != null) {
                    squareInfo.setAddress(BaiduMapUtil.getLatitude() + "," + BaiduMapUtil.getLongitude());
                }
                addUserDynamic(squareInfo);
            }
        });
    }
    /**
     * Reads assets/keyword.txt as GBK text, one keyword per line, and returns the lines read
     * before any error.
     */
    public ArrayList<String> getFromAssets(){
        ArrayList<String> keyWords = new ArrayList<>();
        try {
            InputStreamReader inputReader = new InputStreamReader(getAssets().open("keyword.txt"),"gbk");
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line="";
            while((line = bufReader.readLine()) != null) {
                keyWords.add(line);
            }
            bufReader.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return keyWords;
    }

    /**
     * Enables publishing only when content, tag and demand are all non-empty; images are not
     * required.
     */
    private void setHaveDynamic() {
        if (haveContent && havetTagContent && haveDemand) {
            tv_right.setEnabled(true);
        } else {
            tv_right.setEnabled(false);
        }
    }

    private void addUserDynamic(SquareInfo squareInfo) {
        // hiddenProgressDialog dismisses this dialog when image processing fails or when either
        // server reply arrives.
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage(getString(R.string.publishing));
        progressDialog.show();
        // The bean's fields become the form parameters, and DealPicTask adds the image files to
        // the same object before posting.
        Map<String, String> map = MyMap.getValueMap(squareInfo);
        RequestParams reqparams = new RequestParams(map);
        DealPicTask dpt = new DealPicTask();
        dpt.execute(reqparams);

    }

    private void hiddenProgressDialog() {
        // Guards against being called before any dialog exists or after it was closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 拍照,调用系统相机
     */
    public void takePhoto() {
        //用于保存调用相机拍照后所生成的文件
        photoFile = FileUtil.create(Constants.DIR_APP, String.valueOf(System.currentTimeMillis()) + ".jpg");
        // EXTRA_OUTPUT makes the camera write the full-size image to this file instead of
        // returning a thumbnail.
        Uri imageUri = Uri.fromFile(photoFile);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, Constants.REQUESTCODE_TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The picker returns the full selection, so paths is rebuilt from it and the add tile
            // is appended again.
            if (requestCode == Constants.REQUESTCODE_TAKE_LOCAL && data != null) {
                ArrayList<String> newPaths = data.getStringArrayListExtra("paths");
                paths.clear();
                paths.addAll(newPaths);
                paths.add(addStr);
                adapter.notifyDataSetChanged();
            }
            if (requestCode == Constants.REQUESTCODE_TAKE_PICTURE) {
                if (photoFile.exists()) {
                    String filePath = photoFile.getAbsolutePath();
                    int size = paths.size();
                    // paths also holds the trailing "add" tile, so 5 images means size 6
                    if (size >= 6) {
                        showToast("最多上传5张图片");
                    } else {
                        // Both branches insert just before the add tile. With paths [a, b, addTag]
                        // the size is 3 and the photo goes at index 2, giving [a, b, photo,
                        // addTag]; with only the tile present it goes at 0.
                        if (size == 1) {
                            paths.add(0, filePath);
                        } else {
                            paths.add(size - 1, filePath);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    showToast(R.string.File_does_not_exist);
                }
            }
            // Re-evaluated after any successful result, though only the text fields decide it.
            setHaveDynamic();
        }
    }

    /**
     * Shrinks and re-saves each chosen image in the background, then posts the form on the main
     * thread; a null result from the background step signals failure.
     */
    public class DealPicTask extends AsyncTask<RequestParams, Void, RequestParams> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected RequestParams doInBackground(RequestParams... params) {
            // Every grid item except the last add tile is an image path; with no images num is 0
            // and no file parameter is sent.
            int num = adapter.getCount() - 1;
            if (num > 0) {
                try {
                    File[] files = new File[num];
                    for (int i = 0; i < num; i++) {
                        String path = (String) adapter.getItem(i);
                        if (path != null) {
                            // Each image is resized and saved under DIR_APP_IMAGE with a
                            // time-based name, and the saved copy is uploaded instead of the
                            // original.
                            Bitmap bitmap = BitmapUtil.revitionImageSize(path, 960, 540, 1280);
                            String name = String.valueOf(System.currentTimeMillis()) + ".jpg";
                            BitmapUtil.saveBitmap(Constants.DIR_APP_IMAGE, name, bitmap, 30, true);
                            String newPath = Constants.DIR_APP_IMAGE + "/" + name;
                            File file = new File(newPath);
                            // If the saved copy is missing, that slot of files stays null.
                            if (file.exists()) {
                                files[i] = file;
                            }
                        }
                    }
                    // If an exception is thrown before this line, the post is not sent.
                    params[0].put("file", files);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            logE("pic", "deal complete");
            return params[0];
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(RequestParams reqparams) {
            // Null comes only from an exception during image processing, and in that case the post
            // is not sent.
            if (reqparams == null) {
                hiddenProgressDialog();
                showToast("图片处理失败");
                return;
            }
            AHC.post("square/addSquare", reqparams, new AHC.JsonHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject response) {
                    hiddenProgressDialog();
                    try {
                        String code = response.optString("code");
                        if (AHC.codeEqualsZero(code)) {
                            // On code 0 the server's square gets the current user attached and
                            // goes back to the caller as "squareinfo", and this screen closes;
                            // other codes show the server's message and keep the form open.
                            SquareInfo squareinfo = JSON.parseObject(response.optString("square"), SquareInfo.class);
                            showToast(R.string.publish_success);
                            squareinfo.setUser(curUser);
                            setResult(Activity.RESULT_OK, new Intent().putExtra("squareinfo", squareinfo));
                            finish();
                        } else {
                            showToastMsg(response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String responseString, Throwable throwable) {
                    hiddenProgressDialog();
                    showToastRequestFail();
                }
            });
        }
    }
}
