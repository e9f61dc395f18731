/*
 * Marks a pattern mask as unsupported when it names a non-empty OBB path or occluder path, and
 * TemplateUtils2 drops any pattern containing such a mask. A mask with both paths empty passes.
 */
package com.torletro.youcammakeup.template;

import android.text.TextUtils;

import com.torletro.youcammakeup.template.model.PatternTemplate;
import com.google.common.base.Predicate;
import com.pf.common.check.Checks;

final class UnsupportedMaskPredicate implements Predicate {
    private static final UnsupportedMaskPredicate INSTANCE = new UnsupportedMaskPredicate();

    private UnsupportedMaskPredicate() {
    }

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean apply(Object data) {
        PatternTemplate.Mask input = (PatternTemplate.Mask) data;
        Checks.notNull(input);
        return !TextUtils.isEmpty(input.attr_obb_path) || !TextUtils.isEmpty(input.attr_occluder_path);
    }
}
