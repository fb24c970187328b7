/*
 * Reply shape for postMap: a MapDataInfos payload plus error and message strings.
 */
package com.elbera.communityclient.utils;

import com.elbera.communityclient.model.MapDataInfos;

public class MapResponse {
    public MapDataInfos data;
    public String error;
    public String message;

}
