/*
 * Runtime-visible annotation on a type that selects one of two API base URLs; each Host constant
 * carries its URL, which getHost() returns.
 */
package com.rallaria.fitness.utils.network;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface FitHost {
   enum Host{
       live("https://live-api.service.example"),
       user("https://user-api.service.example");

       private final String host;
       Host(String host){
           this.host = host;
       }

       public String getHost() {
           return host;
       }
   }
    Host value();
}
