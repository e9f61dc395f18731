/*
 * Holds the model classes for an ads response. Ads is the root and has a status string and a list
 * of Result entries. Each Result has an AdUnit id and a list of AdUnitItem entries, which give an
 * ad source, its id and show-count limits. GetAdsResponse adds no parsing of its own, so its
 * implicit constructor yields BaseResponse's empty OK response.
 */
package com.torletro.youcammakeup.kernelctrl.networkmanager.task;

import com.renvivel.model.Model;

import java.util.ArrayList;

public class GetAdsResponse extends BaseResponse {

    /**
     * root json
     */
    public static class Ads extends Model {

        public ArrayList<Result> result;

        public String status;


        public static class Result extends Model {

            public ArrayList<AdUnitItem> adUnitItems;

            public AdUnit adUnit;


            public static class AdUnitItem extends Model {

                public String adSource;

                /**
                 * adSource Unique id.
                 */
                public String adSourceId;

                public int showInTimes;

                /**
                 * max show times per day.
                 */
                public int showMaxTimesPerDay;
            }




            public static class AdUnit extends Model {
                /**
                 adUnit Unique id
                 */
                public String adUnitID;
            }
        }
    }
}
