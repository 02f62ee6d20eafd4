/*
 * Plain serializable album record: id, name, two image URLs and a track list that starts out null.
 */
package com.dradeno.groovo.data;

import java.io.Serializable;
import java.util.ArrayList;

public class BMAlbum implements Serializable {
    public String id;
    public String name;
    public String cover_image_url;
    public String account_cover_url;
    public ArrayList<BMTrack> tracks = null;
}
