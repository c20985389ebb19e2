/*
 * Image store kept as a single shared instance over one image folder. createInstance replaces that
 * instance, and getInstance returns null until it has been called.
 */
package org.syvovio.gui.util;

import java.awt.Image;
import java.util.Map;

import ru.softlogic.gui.utils.ImageStore;

public class XmlguiImageStore extends ImageStore{

    private static XmlguiImageStore instance;

    private XmlguiImageStore(String imageFolder){
        super(imageFolder);
    }

    public synchronized static void createInstance(String imageFolder){
        instance = new XmlguiImageStore(imageFolder);
    }

    public synchronized static XmlguiImageStore getInstance(){
        return instance;
    }
    
    public String getMenuDesignPath(){
        return menuDesignPath;
    }
    
    /**
     * Returns null, so this store supplies no background images.
     */
    protected Map<String, Image> createBackGround(){
    	return null;
    }
}
