/*
 * Maps the running app's package name to a customer identifier kept in a shared static field,
 * which other code reads after setCustomerId has run. BASE_URL holds the web service root address.
 */
package com.calnetix.gcamtour.client;

public class GCatApi {
    public static String CUSTOMER_ID;
    public static final String BASE_URL = "https://www.golfapp.example";

    /**
     * A package name not listed leaves CUSTOMER_ID unchanged, so it stays null if nothing set it
     * before, and a null packageName throws NullPointerException.
     */
    public static void setCustomerId(String packageName){
        if(packageName.equals("com.calnetix.gcamtour")){
            CUSTOMER_ID = "18589";
        } else if (packageName.equals("com.calnetix.gcamtour_australia")){
            CUSTOMER_ID = "19061";
        } else if (packageName.equals("com.calnetix.gcamtour_philly_section")){
            CUSTOMER_ID = "1093";
        } else if (packageName.equals("com.calnetix.gcamtour_philly_jr_tour")){
            CUSTOMER_ID = "19589";
        }else if (packageName.equals("com.calnetix.gateway_pga_section")){
            CUSTOMER_ID = "20764";
        }else if (packageName.equals("com.calnetix.gateway_pga_junior")){
            CUSTOMER_ID = "20765";
        }
    }
}
