/*
 * Models one tile: its layout type, title, background image key, action url, optional game and a
 * list of focus effects. An item is built either from JSON or from a local resource id. Each
 * ItemEffect reads a small "animate" script and plays it through the view's ViewPropertyAnimator
 * when the view gains focus, and onFocusLost snaps translation, scale and rotation back.
 */
package com.taldavia.ext.model;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.taldavia.ext.db.GameHolder;
import com.taldavia.ext.widget.ItemBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemData {

    private GameHolder game;
    private ItemType type;
    private String tips;
    private String background;
    private String action;
    private ArrayList<ItemEffect> layout;

    public ItemType getType() {
        return type;
    }

    public void setUrl(String actionParam) {
        this.action = actionParam;
    }

    public enum ItemType {
        standalone, twin, block, account;

        /**
         * Any text that is not one of the first three names, including null or empty, maps to
         * account; toString gives back the same strings, so the two round-trip.
         */
        public static ItemType fromString(String text) {
            ItemType type = account;

            if ("standalone".equals(text)) {
                type = standalone;
            } else if ("twin".equals(text)) {
                type = twin;
            } else if ("block".equals(text)) {
                type = block;
            }

            return type;
        }

        public String toString() {
            String text = "account";

            if (this == standalone) {
                text = "standalone";
            } else if (this == twin) {
                text = "twin";
            } else if (this == block) {
                text = "block";
            }
            return text;
        }
    }

    public static class ItemEffect {

        private String img;
        private JSONObject script;

        /**
         * A missing "img" gives an empty string and a missing "script" gives null, and a null
         * script makes both focus handlers do nothing.
         */
        ItemEffect(JSONObject json) {
            this.img = json.optString("img");
            this.script = json.optJSONObject("script");
        }

        /**
         * Climbs the parent chain until it reaches an ItemBase; the given view is returned as is
         * if it already is one.
         */
        private View findItemBase(View view) {
            while (!(view instanceof ItemBase)) {
                view = (View) view.getParent();
            }
            return view;
        }

        public String getImageKey() {
            return this.img;
        }

        public void onFocusGained(final View view) {
            if (view != null && this.script != null) {
                ViewPropertyAnimator animator = view.animate();
                String key = this.script.optString("animate");
                // A missing "duration" reads as 0, so the change applies at once.
                int duration = this.script.optInt("duration");

                if (!TextUtils.isEmpty(key)) {
                    if ("scale".equals(key)) {
                        float scale = (float) this.script.optDouble("scale");
                        animator.scaleX(scale).scaleY(scale);
                    } else if ("move".equals(key)) {
                        float x = (float) this.script.optDouble("x", 0);
                        float y = (float) this.script.optDouble("y", 0);
                        View itemBase = this.findItemBase(view);

                        int width = itemBase.getMeasuredWidth();
                        int height = itemBase.getMeasuredHeight();

                        // Offsets larger than the measured size wrap by remainder and keep their
                        // sign: for a width of 200, an x of 450 becomes 50 and -450 becomes -50.
                        // Offsets within range are unchanged.
                        if (Math.abs(x) > width) {
                            x = x % width;
                        }
                        if (Math.abs(y) > height) {
                            y = y % height;
                        }
                        x = x / itemBase.getMeasuredWidth() * itemBase.getMeasuredWidth();
                        y = y / itemBase.getMeasuredHeight() * itemBase.getMeasuredHeight();
                        // The By variants add to the current translation, so offsets pile up
                        // across focus gains until onFocusLost resets them.
                        animator.translationXBy(x).translationYBy(y);
                    } else if ("rotation".equals(key)) {
                        float degree = (float) this.script.optDouble("rotation");
                        animator.rotation(degree);
                    } else if ("alpha".equals(key)) {
                        float from = (float) this.script.optDouble("fromAlpha", 0);
                        float to = (float) this.script.optDouble("toAlpha", 0);
                        // The start alpha is set on the view immediately; only the move to toAlpha
                        // is animated.
                        view.setAlpha(from);
                        animator.alpha(to);
                    } else if ("visiblity".equals(key)) {
                        boolean visible = this.script.optBoolean("visible", true);
                        // Visibility switches at once rather than through the animator.
                        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                    } else if ("flash".equals(key)) {
                        // "flash" returns before setDuration and start, so it changes nothing.
                        return;
                    }
                    animator.setDuration(duration);
                    animator.start();
                }

            }
        }

        public JSONObject getParams() {
            return this.script;
        }

        /**
         * Cancels any running animation, then resets translation, scale and rotation with zero
         * duration; alpha and visibility set by onFocusGained stay as they are.
         */
        public void onFocusLost(View view) {
            if (view != null && this.script != null) {
                ViewPropertyAnimator animator = view.animate();
                animator.cancel();
                animator.translationX(0.0f);
                animator.translationY(0.0f);
                animator.scaleX(1.0f);
                animator.scaleY(1.0f);
                animator.setDuration(0);
                animator.rotation(0.0f);
                animator.start();

            }
        }


    }

    public ItemData(ItemType type, int background, String tips, GameHolder game, List<ItemEffect> layout, String action) {
        this.background = "localres://" + background;
        this.action = action;
        this.type = type;
        this.tips = tips;
        this.game = game;
        this.layout = new ArrayList<ItemEffect>();
        // Effects are copied into a new list, so a null list yields an empty one and later changes
        // to the caller's list do not reach this item.
        if (layout != null) {
            this.layout.addAll(layout);
        }

    }

    public ItemData(JSONObject json) throws JSONException {
        this.type = ItemType.fromString(json.optString("type"));
        this.tips = json.optString("tips");
        this.background = json.optString("background");
        this.action = json.optString("action");
        this.game = GameHolder.parse(json.optJSONObject("game"));
        if (game != null) {
            this.action = "hallgame://" + this.game.getSubId();
        }
        JSONArray array = json.optJSONArray("layout");
        // A missing or empty "layout" array leaves the effect list null, so getEffects can return
        // null for items built from JSON.
        if (array != null && array.length() != 0) {
            this.layout = new ArrayList<ItemEffect>(array.length());
            for (int i = 0; i < array.length(); ++i) {
                ItemEffect effect = new ItemEffect(array.getJSONObject(i));
                this.layout.add(effect);
            }
        }
    }

    public String getTitle() {
        return this.tips;
    }

    public GameHolder getGameHolder() {
        return game;
    }

    public String getImageKey() {
        return this.background;
    }

    public List<ItemEffect> getEffects() {
        return this.layout;
    }

    public String getUrl() {
        return this.action;
    }
}
