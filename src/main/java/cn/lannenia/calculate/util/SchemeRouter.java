package cn.lannenia.calculate.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.lannenia.calculate.main.master.activity.AllCategoryActivity;
import cn.lannenia.calculate.main.master.column.MasterColumnActivity;
import cn.lannenia.calculate.main.master.detail.MasterDetailActivity;

/**
 * 应用内跳转路由器
 * 根据 wlcc:// 模式的 URI 触发页面跳转
 */
public class SchemeRouter{

    /**
     * 打开 URI 路由
     * @param context 上下文
     * @param route 路由地址
     * @return 是否匹配已知路由
     */
    public static boolean openUri(Context context,String route){
        return startRoute(context,route,null);
    }

    /**
     * 启动 Activity 路由
     * @param context 上下文
     * @param route 路由地址
     * @param intent 可选 Intent, 为 null 时自动创建
     * @return 是否匹配已知路由
     */
    public static boolean startRoute(Context context,final String route,Intent intent){
        // A caller-supplied intent keeps its existing component and extras, so one already aimed
        // at an activity is launched even when the route is not recognised.
        intent = null == intent ? new Intent() : intent;
        boolean resolveResult = resolveIntent(context,route,intent);

        try {
            if(null != intent.getComponent() && !TextUtils.isEmpty(intent.getComponent().getClassName())){
                // Needed when context is not an Activity. Launch failures are printed and do not
                // change the result.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resolveResult;
    }

    /**
     * 解析路由并设置 Intent 目标
     * @param context 上下文
     * @param route 路由地址
     * @param intent 待设置目标的 Intent
     * @return 是否匹配已知路由
     */
    public static boolean resolveIntent(Context context,String route,Intent intent){
        if(TextUtils.isEmpty(route)){
            return false;
        }
        if(route.startsWith("wlcc://master/list")){
            try {
                intent.setClass(context,MasterColumnActivity.class);
                Uri uri = Uri.parse(route);
                String column = uri.getQueryParameter("type_id");
                if (!TextUtils.isEmpty(column)){
                    intent.putExtra("master_column", Integer.parseInt(column));
                }else{
                    intent.setClass(context,AllCategoryActivity.class);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return true;
        }
        if(route.startsWith("wlcc://master/home")){
            try {
                intent.setClass(context, MasterDetailActivity.class);
                Uri uri = Uri.parse(route);
                String column = uri.getQueryParameter("type_id");
                // A bad type_id throws here before id is read, so master_id is then missing too.
                if (!TextUtils.isEmpty(column))
                    intent.putExtra("master_column",
                            Integer.parseInt(column));
                String id = uri.getQueryParameter("id");
                if (!TextUtils.isEmpty(id)) {
                    intent.putExtra("master_id",
                            Long.parseLong(id));
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
            return true;
        }
        // Share and login are recognised but set no component, so startRoute returns true without
        // launching anything.
        if(route.startsWith("wlcc://share")){
            return true;
        }
        if(route.startsWith("wlcc://login")){
            return true;
        }
        return false;
    }
}
