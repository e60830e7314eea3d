package com.belvefen.beta.camera;

import java.util.Comparator;
import java.util.HashMap;

public class CameraComparator implements Comparator<Object>  
{  
    /**
     * Orders record maps by their "longitude" text read as numbers, the order GPSTools.checkCamera
     * searches.
     */
    public int compare(Object o1, Object o2)   
    {  
        HashMap<String, String> m1 = (HashMap<String, String>) o1;   
        HashMap<String, String> m2 = (HashMap<String, String>) o2;   
         
        String longitudel = (String) m1.get("longitude");
        		
        String longitudel2 = (String) m2.get("longitude");   
      
        return Double.compare(Double.parseDouble(longitudel), Double.parseDouble(longitudel2));  
    }  
}
