/*
 * Adds decoded views over BaseGenericItem's itemData: a Photo for description items, rebuilt video
 * and document lists, the link URL, and the image sizes to download.
 */
package com.valreren.app.model;

import java.util.ArrayList;

public class GenericItem extends BaseGenericItem {
    protected Photo photoObject = new Photo();
    protected ArrayList<com.valreren.app.model.Video> videos;
    protected ArrayList<com.valreren.app.model.Document> documents;

    public Photo getPhotoObject() {
        photoObject.populate(this.getPhoto());
        return photoObject;
    }

    public ArrayList<com.valreren.app.model.Video> getVideosArray() {
        this.videos = new ArrayList<com.valreren.app.model.Video>();

        return this.getVideos();
    }

    public  ArrayList<com.valreren.app.model.Document> getDocumentsArray() {
        this.documents = new ArrayList<com.valreren.app.model.Document>();
        return this.getDocuments();
    }

    /**
     * Meaningful only for link items, whose itemData is the bare URL.
     */
    public String getUrl() {
        return this.itemData;
    }

    /**
     * Only description items yield URLs (the medium and uncropped sizes); other types give an
     * empty list, and an unmapped type throws in getTypeInt.
     */
    public ArrayList<String> getUrlsDownloables() {
        ArrayList<String> urls = new ArrayList<String>();
        switch(this.getTypeInt()){
            case TYPE_GENERIC_DESCRIPTION_INT:
                // description
                Photo photo = this.getPhotoObject();
                urls.add(photo.detailMedium);
                urls.add(photo.listUncropped);
                break;
            default:
                break;
        }
        return urls;
    }
}
