package com.welvelix.common;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A config entry: a group ("fc", "ads"), the parts of its name and an optional scene. Its remote
 * key name is the group and parts joined by "_", e.g. ads_Enabled_Main; a scene adds a more
 * specific variant, ads_Enabled_Main_SCENE, which is looked up first.
 */
public final class ConfigKey {
    public final String namespace;
    public final String[] parts;
    public final String scene;
    /**
     * The plain key name, without the scene.
     */
    public final String name;

    public ConfigKey(String namespace, String[] parts, String scene) {
        this.namespace = namespace;
        this.parts = parts;
        this.scene = scene;
        StringBuilder builder = new StringBuilder(namespace);
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                builder.append('_').append(part);
            }
        }
        this.name = builder.toString();
    }

    /**
     * Key names to try, most specific first.
     */
    public List<String> getCandidateNames() {
        List<String> names = new ArrayList<>();
        if (!TextUtils.isEmpty(scene)) {
            names.add(name + "_" + scene);
        }
        names.add(name);
        return names;
    }

    @Override
    public String toString() {
        return TextUtils.isEmpty(scene) ? name : name + "(" + scene + ")";
    }
}
