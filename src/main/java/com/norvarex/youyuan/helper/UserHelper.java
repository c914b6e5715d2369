/*
 * Fills an avatar, sex icon and name view from a User. getUserByAccount first looks for the
 * account among the app's three own users and shows that user at once. Otherwise it finds a local
 * user through AppDataHelper, asks the server for the other account's data and relationship, and
 * shows the result through inflateUserInfo. inflateUserInfo skips any view passed as null, and the
 * name shown comes from getNikeOrRemark.
 */
package com.norvarex.youyuan.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.MyApp;
import com.norvarex.youyuan.bean.RelationShip;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.utils.AHC;
import com.norvarex.youyuan.utils.CommonUtil;
import com.norvarex.youyuan.utils.GlideUtil;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class UserHelper {
    public static void getUserByAccount(final Context context, final String otherAccount, final ImageView iv_avatar, final TextView tv_nike) {
        if (otherAccount != null) {
            User curUser = null;
            boolean isSelf = false;
            // Checks user slots 0 to 2 of MyApp; each slot must hold a non-null user, or
            // getAccount throws here.
            for (int i = 0; i < 3; i++) {
                if (otherAccount.equals(MyApp.getInstance().getUser(i).getAccount())) {
                    isSelf = true;
                    curUser = MyApp.getInstance().getUser(i);
                    break;
                }
            }
            if (isSelf) {
                inflateUserInfo(context, curUser, iv_avatar, null, tv_nike);
                return;
            }
            // When no local user is found, the method does nothing and the views keep their old
            // content.
            curUser = AppDataHelper.getMyUserByAccount(otherAccount);
            if (curUser != null) {
                RequestParams params = new RequestParams();
                // The local user's account and group are sent along with the account being looked
                // up.
                params.put("requestAccount", curUser.getAccount());
                params.put("account", otherAccount);
                params.put("groupId", curUser.getGroupId());
                AHC.get("user/getUserAccount", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            String code = response.optString("code");
                            // Only codes "0" and "1" update the views; any other code, a parse
                            // error or a failed request leaves them unchanged.
                            if (code.equals("0") || code.equals("1")) {
                                User user = JSON.parseObject(response.optString("user"), User.class);
                                RelationShip rs = JSON.parseObject(response.optString("rs"), RelationShip.class);
                                if (rs != null) {
                                    String reMark = rs.getRemark();
                                    // A non-empty remark from the relationship replaces the
                                    // nickname, so the name view shows the remark.
                                    if (!TextUtils.isEmpty(reMark)) {
                                        user.setNickname(reMark);
                                    }
                                }
                                // Runs in the response callback and passes null for the sex icon,
                                // so only the avatar and name change.
                                inflateUserInfo(context, user, iv_avatar, null, tv_nike);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                    }
                });
            }
        }
    }

    public static void inflateUserInfo(Context context, User user, ImageView iv_avatar, ImageView iv_sex, TextView tv_nike) {
        // A null user leaves every view unchanged.
        if (user != null) {
            if (iv_avatar != null) {
                GlideUtil.loadNormalAvatar(context, user.getAvatar(), iv_avatar);
            }
            if (iv_sex != null) {
                setSexImage(iv_sex, user.getSex());
            }
            if (tv_nike != null) {
                CommonUtil.setTextView(tv_nike, getNikeOrRemark(user));
            }
        }
    }

    public static String getNikeOrRemark(User user) {
        // Prefers the user's own remark field; the nickname is used when that remark is null or
        // empty.
        return TextUtils.isEmpty(user.getRemark()) ? user.getNickname() : user.getRemark();
    }

    public static void setSexImage(ImageView iv_sex, String sex) {
        // A null or empty value hides the icon; a value matching neither of the two checked
        // strings leaves the view as it was.
        if(TextUtils.isEmpty(sex)){
            iv_sex.setVisibility(View.GONE);
        } else if ("男".equals(sex)) {
            iv_sex.setVisibility(View.VISIBLE);
            iv_sex.setImageResource(R.drawable.ic_man);
        } else if ("女".equals(sex)) {
            iv_sex.setVisibility(View.VISIBLE);
            iv_sex.setImageResource(R.drawable.ic_women);
        }
    }
}
