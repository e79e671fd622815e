/*
 * Holds one custom permission name as a constant, nested under a permission class.
 */
package com.rallaria.fitness;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.rallaria.fitness.coach.permission.JPUSH_MESSAGE";
    }
}
