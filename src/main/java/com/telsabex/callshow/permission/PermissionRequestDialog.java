/*
 * A dialog that cannot be cancelled by back or outside taps lists the permission items passed in
 * its arguments and shows a line of text with two tappable links that open documents in a viewer
 * app. Create it with newInstance, then call setCallback and setDismissCallback before it is
 * shown. Arguments are read in onCreateView, and onViewCreated wires the views from those fields.
 * Tapping grant flattens every item's permission strings into one array, hands it to the hosting
 * BaseActivity's checkPermissions with the stored callback, then dismisses. Tapping close notifies
 * the dismiss callback and then dismisses, and onStart sizes the window.
 */
package com.telsabex.callshow.permission;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsabex.callshow.R;
import com.telsabex.callshow.base.BaseActivity;
import com.telsabex.callshow.bean.PermissionItem;
import com.telsabex.callshow.view.adapter.PermissionAdapter;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequestDialog extends DialogFragment {

    private TextView grantButton;
    /**
     * Null until setCallback is called, and passed unchanged to checkPermissions when grant is
     * tapped.
     */
    private BaseActivity.PermissionCallback callback;
    private TextView linksView;
    private TextView titleView;
    private RecyclerView permissionList;
    /**
     * Filled from the arguments in onCreateView; it stays null if no arguments were set.
     */
    private List<PermissionItem> permissions;
    private ImageView closeButton;
    private DismissCallback dismissCallback;
    private boolean inner;
    private PermissionAdapter adapter;
    /**
     * Kept from onCreateView so that onViewCreated can find its child views.
     */
    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a frameless style with the Material alert theme on API 21 and above, and a Holo
        // style below that.
        setStyle(DialogFragment.STYLE_NO_FRAME, Build.VERSION.SDK_INT >= 21 ? android.R.style.Theme_Material_Dialog_Alert : android.R.style.Holo_Light_ButtonBar_AlertDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Back presses and outside taps cannot close the dialog, so the grant and close buttons
        // are its only exits.
        if (getDialog() != null) {
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }
        if (getDialog() != null && getDialog().getWindow() != null) {
            // requestFeature must run before the window content is set, which is why it happens
            // here, before the view is returned.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        if (null != getArguments()) {
            permissions = getArguments().getParcelableArrayList("permissions");
            inner = getArguments().getBoolean("inner");
        }

        rootView = inflater.inflate(R.layout.permission_request_dialog, container, false);
        return rootView;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter gets the list read from the arguments, which may be null.
        adapter = new PermissionAdapter(permissions);
        titleView = rootView.findViewById(R.id.dialog_title);
        linksView = rootView.findViewById(R.id.dialog_links);
        closeButton = rootView.findViewById(R.id.close_dialog);
        grantButton = rootView.findViewById(R.id.grant_permissions);
        permissionList = rootView.findViewById(R.id.permission_list);
        permissionList.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
        permissionList.setAdapter(adapter);
        titleView.setText(requireContext().getResources().getString(R.string.app_name));

        // The text is assembled from five string parts, and the offsets around parts two and four
        // are recorded so each link span covers exactly that part; for example, a 10-char part1
        // and a 6-char part2 give a policy span of [10, 16).
        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append(requireContext().getString(R.string.permission_part1));
        int policyStart = builder.length();
        builder.append(requireContext().getString(R.string.permission_part2));
        int policyEnd = builder.length();

        builder.append(requireContext().getString(R.string.permission_part3));
        int agreementStart = builder.length();
        builder.append(requireContext().getString(R.string.permission_part4));
        int agreementEnd = builder.length();

        builder.append(requireContext().getString(R.string.permission_part5));

        // 隐私政策
        ClickableSpan policyClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openUrl("http://files.example/%E9%9A%90%E7%A7%81%E6%94%BF%E7%AD%96.txt");
            }
        };
        ForegroundColorSpan policyForeColor = new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorLeadHigh));

        //用户注册条款
        ClickableSpan agreementClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openUrl("http://files.example/\u4e3b\u9898\u58c1\u7eb8\u7528\u6237\u534f\u8bae.txt");
            }
        };
        ForegroundColorSpan agreementForeColor = new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorLeadHigh));

        // SPAN_INCLUSIVE_EXCLUSIVE extends a span over text inserted at its start but not at its
        // end.
        builder.setSpan(policyClick, policyStart, policyEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(policyForeColor, policyStart, policyEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        builder.setSpan(agreementClick, agreementStart, agreementEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(agreementForeColor, agreementStart, agreementEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        linksView.setText(builder);
        // Without LinkMovementMethod, the ClickableSpans would not receive taps.
        linksView.setMovementMethod(LinkMovementMethod.getInstance());
        // In inner mode the whole link line is hidden, and only the list and the buttons show.
        if (inner) {
            linksView.setVisibility(View.GONE);
        }

        grantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions(callback);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss callback runs before the dialog closes; grant never calls it.
                if (dismissCallback != null) {
                    dismissCallback.onClose();
                }
                getDialog().dismiss();
            }
        });
    }

    /**
     * 请求授予权限
     */
    private void requestPermissions(@NonNull BaseActivity.PermissionCallback callback) {
        // Concatenates every item's permissions in order, keeping duplicates; for example, items
        // holding [A, B] and [C] give pers = [A, B, C].
        List<String> tempList = new ArrayList<>();
        if (permissions != null && permissions.size() > 0) {
            for (PermissionItem item : permissions) {
                tempList.addAll(item.getPermissionList());
            }
            String[] pers = new String[tempList.size()];
            for (int i = 0; i < tempList.size(); i++) {
                pers[i] = tempList.get(i);
            }
            // Only a BaseActivity host receives the request; with any other host nothing is
            // requested, yet the dialog still closes.
            if (requireActivity() instanceof BaseActivity) {
                BaseActivity activity = (BaseActivity) requireActivity();
                activity.checkPermissions(requireActivity(), pers, callback);
            }
        }
        // Runs in every case, including a null or empty permission list, so a tap on grant always
        // closes the dialog.
        getDialog().dismiss();
    }

    private void openUrl(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK opens the viewer in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 添加点击授予执行内容
     */
    public void setCallback(BaseActivity.PermissionCallback callback) {
        this.callback = callback;
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null && getDialog().getWindow() != null) {
            WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
            // The assert is checked only when assertions are enabled; otherwise a null context
            // fails on the next line.
            assert getContext() != null;
            // Sets the width to 90% of the screen and the height to wrap content; a 1080 px screen
            // gives 972 px.
            layoutParams.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9D);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            getDialog().getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Called only from the close button, just before the dialog dismisses.
     */
    public interface DismissCallback {
        void onClose();
    }

    /**
     * 创建fragment实例
     */
    public static PermissionRequestDialog newInstance(ArrayList<PermissionItem> permissionItems, boolean inner) {
        PermissionRequestDialog fragment = new PermissionRequestDialog();
        Bundle args = new Bundle();
        // The keys "permissions" and "inner" must match the ones read in onCreateView.
        args.putParcelableArrayList("permissions", permissionItems);
        args.putBoolean("inner", inner);
        fragment.setArguments(args);
        // Marking the fragment non-cancelable also covers the dialog it creates, matching the
        // flags set in onCreateView.
        fragment.setCancelable(false);
        return fragment;
    }
}
