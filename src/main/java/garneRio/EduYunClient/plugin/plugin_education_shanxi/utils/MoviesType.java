package garneRio.EduYunClient.plugin.plugin_education_shanxi.utils;

/**
 * Movie list types of the film-education module (its tab ids).
 */
public class MoviesType {
    /**
     * Tab id of the contest list in the film-education module.
     */
    public static final int MEGAGAME = 1;//大赛
}
