/*
 * Builds and shows a custom Toast from the toast layout, colouring its title and background
 * according to a ToastStyle and showing a given image. The inflater, context and container are
 * supplied once to the constructor and reused for every toast. showToastFromResources resolves
 * string resource ids and then hands over to showToast, which inflates the layout, fills in its
 * views, shows a new Toast and keeps it in the toast field.
 */
package syrivio.izmir;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastHelper {
    private LayoutInflater inflater;
    private Context context;
    private ViewGroup container;
    
    /**
     * Holds the most recently shown Toast; each showToast call replaces it, and earlier toasts are
     * not cancelled.
     */
    Toast toast;

    /**
     * title and desc are string resource ids; Resources.getString throws
     * Resources.NotFoundException for an unknown id.
     */
    public void showToastFromResources(int title, int desc, int duration,
            ToastStyle toastStyle, int imageResourceId) {
        showToast(this.getContext().getResources().getString(title), this
                .getContext().getResources().getString(desc), duration,
                toastStyle, imageResourceId);
    }

    public void showToast(String title, String desc, int duration,
            ToastStyle toastStyle, int imageResourceId) {
        // Every ToastStyle constant has a branch below, so these stay 0 only for a null style, and
        // getColor(0) further down then throws Resources.NotFoundException.
        int backGroundResource = 0;
        int titleTextColor = 0;

        // For example Fail selects the light red background and the red title colour.
        if (toastStyle == ToastStyle.Default) {
            backGroundResource = R.drawable.toast_lightblue;
            titleTextColor = R.color.toast_title_blue;
        } else if (toastStyle == ToastStyle.OK) {
            backGroundResource = R.drawable.toast_lightgreen;
            titleTextColor = R.color.toast_title_green;
        } else if (toastStyle == ToastStyle.Fail) {
            backGroundResource = R.drawable.toast_lightred;
            titleTextColor = R.color.toast_title_red;
        } else if (toastStyle == ToastStyle.Warning) {
            backGroundResource = R.drawable.toast_lightyellow;
            titleTextColor = R.color.toast_title_yellow;
        }

        // With a non-null container the inflated views are attached to it and the container itself
        // is returned, so the lookups below search the whole container; with a null container the
        // new toast view is returned.
        View layout = this.getInflater().inflate(R.layout.toast,
                this.getContainer());

        TextView txtToastTitle = (TextView) layout
                .findViewById(R.id.txtToastTitle);
        txtToastTitle.setText(title);
        txtToastTitle.setTextColor(this.getContext().getResources()
                .getColor(titleTextColor));

        TextView txtToastDesc = (TextView) layout
                .findViewById(R.id.txtToastDesc);
        txtToastDesc.setText(desc);
        txtToastDesc.setTextColor(this.getContext().getResources()
                .getColor(R.color.toast_desc));
        
        ImageView imgResim = (ImageView) layout
                .findViewById(R.id.imgKentkartResim);
        imgResim.setImageResource(imageResourceId);

        RelativeLayout toastFrame = (RelativeLayout) layout
                .findViewById(R.id.toast_frame);
        
        toastFrame.setBackgroundResource(backGroundResource);

        // A new Toast is built on every call, with the custom view replacing the standard text
        // view.
        toast = new Toast(this.getContext());
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
        
        Log.i("SYRIVIO", title);
    }
    
    /**
     * No argument is checked here; a null inflater or context only fails when a toast is shown.
     */
    public ToastHelper(LayoutInflater inflater, Context context, ViewGroup container){
    	this.setInflater(inflater);
    	this.setContext(context);
    	this.setContainer(container);
    }

    /**
     * @return the inflater
     */
    public LayoutInflater getInflater() {
        return inflater;
    }

    /**
     * @param inflater the inflater to set
     */
    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * @return the context
     */
    public Context getContext() {
        return context;
    }

    /**
     * @param context the context to set
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * @return the container
     */
    public ViewGroup getContainer() {
        return container;
    }

    /**
     * @param container the container to set
     */
    public void setContainer(ViewGroup container) {
        this.container = container;
    }
}
