/*
 * Appends one thumbnail entry, keyed by the item's GUID, to a template result. The public method
 * forwards to a static helper that reuses or creates the TemplateData. The helper builds a
 * thumbnail pack id from the GUID and the resource mapped under the thumbnail key, and appends it.
 */
package com.torletro.youcammakeup.template.element;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.IdSystemDataHelper;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.pf.common.check.Checks;
import com.pf.common.concurrent.ThreadChecks;
import com.pf.ymk.template.ThumbnailInfo;

import java.util.Collections;

public class IdSystemParser {
    public static final IdSystemParser INSTANCE = new IdSystemParser();

    public final String attr_guid;
    public final String attr_thumbnail;

    private IdSystemParser() {
        attr_guid = "";
        attr_thumbnail = "";
    }

    public TemplateUtils.TemplateData addIdSystemData(TemplateUtils.TemplateData tmpData, IdSystemDataHelper.IdData idData) {
        return addIdSystemData(this, tmpData, idData);
    }

    private static TemplateUtils.TemplateData addIdSystemData(IdSystemParser parser, TemplateUtils.TemplateData tmpData, IdSystemDataHelper.IdData idData) {
        ThreadChecks.checkBackgroundThread();
        Checks.checkNotNull(parser);

        // A null tmpData starts a fresh result; otherwise the caller's object is changed and
        // returned, so repeated calls add up thumbnails.
        final TemplateUtils.TemplateData templateData = tmpData == null ? new TemplateUtils.TemplateData() : tmpData;
        final String thumbnailPackId = IdSystemDataHelper.composeId(parser.attr_guid, idData.resourceMap.get(parser.attr_thumbnail));
        templateData.thumbnailInfos.add(new ThumbnailInfo(parser.attr_guid, Collections.singletonList(thumbnailPackId), ""));

        return templateData;
    }
}
