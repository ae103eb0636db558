/*
 * Abstract avatar FrameLayout: each constructor inflates the subclass's layout into itself and
 * binds the wiv_avatar image and iv_v badge through ButterKnife. setUser() keeps the member and,
 * if it is not null, loads its avatar URL and chooses a badge from its vtype. Subclasses set
 * hideVTag to replace the badge and image with a plain circle drawable.
 */
package io.ixrizo.community.widget.avatar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.ixrizo.community.R;
import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.widget.WebImageView;

public abstract class AvatarView extends FrameLayout {

    @BindView(R.id.wiv_avatar)
    public WebImageView wiv_avatar;
    @BindView(R.id.iv_v)
    ImageView iv_v;

    protected boolean hideVTag;
    private MemberJson memberJson;

    public AvatarView(@NonNull Context context) {
        super(context);
        init();
    }

    public AvatarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AvatarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * getLayoutId() runs inside the superclass constructor, before subclass field initialisers, so
     * implementations must return a constant that does not depend on subclass state.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
        ButterKnife.bind(this);
    }

    /**
     * A null member clears the stored field but leaves the current image and badge unchanged.
     */
    public void setUser(MemberJson memberJson) {
        this.memberJson = memberJson;
        if (memberJson != null) {
            setImageURI(memberJson.avatar);
            setVType(memberJson.vtype);
        }
    }

    public void setImageURI(String img) {
        wiv_avatar.setImageURI(img);
    }

    /**
     * hideVTag is checked before vtype. Values 2 to 5 each pick a badge drawable, and any other
     * value hides it. INVISIBLE keeps the badge's space in the layout.
     */
    public void setVType(int vtype) {
        if (hideVTag) {
            iv_v.setVisibility(INVISIBLE);
            wiv_avatar.getHierarchy().setPlaceholderImage(null);
            wiv_avatar.setImageResource(R.drawable.bg_circle_aaaaaa);
        } else if (vtype == 2) {
            iv_v.setImageResource(R.drawable.ic_v);
            iv_v.setVisibility(VISIBLE);
        } else if (vtype == 3) {
            iv_v.setImageResource(R.drawable.ic_v_blue);
            iv_v.setVisibility(VISIBLE);
        } else if (vtype == 4) {
            iv_v.setImageResource(R.drawable.ic_v_talent);
            iv_v.setVisibility(VISIBLE);
        } else if (vtype == 5) {
            iv_v.setImageResource(R.drawable.ic_v_pivot);
            iv_v.setVisibility(VISIBLE);
        } else {
            iv_v.setVisibility(INVISIBLE);
        }
    }

    /**
     * Sizes are layout pixels written into the badge's existing LayoutParams, which inflation
     * provides.
     */
    public void setVTypeWidthHeight(int w, int h) {
        ViewGroup.LayoutParams layoutParams = iv_v.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        iv_v.setLayoutParams(layoutParams);
    }

    /**
     * The layout must contain the ids wiv_avatar and iv_v, because the binding requires both.
     */
    public abstract int getLayoutId();

}
