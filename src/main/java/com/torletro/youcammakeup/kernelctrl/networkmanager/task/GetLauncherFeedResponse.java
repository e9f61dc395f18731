/*
 * Declares the launcher feed response, with a nested ResultListItem model that carries a card id.
 */
package com.torletro.youcammakeup.kernelctrl.networkmanager.task;

import com.renvivel.model.Model;

public class GetLauncherFeedResponse extends BaseResponse {

    public static class ResultListItem extends Model {

        public String cardId;

    }
}
