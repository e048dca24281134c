package unnamed;

/**
 * The texts of the rows of /skill.tbd, as GameScreen.loadSkills reads them; the numbers of each
 * row are in AudioManager.skillData.
 */
public class SkillInfo {
    static String[] skillNames;
    static String[] skillDescs;
    static String[] skillTexts;
    static String[] skillHints;
}
