/*
 * Builds a fixed table that pairs three-digit mobile country codes with lowercase two-letter
 * country strings. The table is filled once, when the class is first loaded. The static
 * initializer appends every pair and then sorts the list by code through
 * CountryCodeEntry.compareTo, so the list runs in ascending order from 202 to 750. Several codes
 * share one country string, so a search by country can match more than one entry. A search by code
 * finds at most one, because no code appears twice.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Has no instance state, since all data sits in the static COUNTRY_CODES list.
 */
public final class MobileCountryCodes
{

  /**
   * The initial capacity of 240 exceeds the 234 entries added below, so the list never regrows
   * while it is filled. The list is public and not wrapped, so its ascending order holds only
   * while no caller adds or reorders entries after the static initializer has run.
   */
  public static final ArrayList<CountryCodeEntry> COUNTRY_CODES
          = new ArrayList<CountryCodeEntry>(240);

  static {
    // Entries are added already in ascending code order, starting from the smallest code, 202. The
    // sort at the end therefore does not move them, but it would restore the order if a pair were
    // added out of place.
    COUNTRY_CODES.add(new CountryCodeEntry(202, "gr"));
    COUNTRY_CODES.add(new CountryCodeEntry(204, "nl"));
    COUNTRY_CODES.add(new CountryCodeEntry(206, "be"));
    COUNTRY_CODES.add(new CountryCodeEntry(208, "fr"));
    COUNTRY_CODES.add(new CountryCodeEntry(212, "mc"));
    COUNTRY_CODES.add(new CountryCodeEntry(213, "ad"));
    COUNTRY_CODES.add(new CountryCodeEntry(214, "es"));
    COUNTRY_CODES.add(new CountryCodeEntry(216, "hu"));
    COUNTRY_CODES.add(new CountryCodeEntry(218, "ba"));
    COUNTRY_CODES.add(new CountryCodeEntry(219, "hr"));
    COUNTRY_CODES.add(new CountryCodeEntry(220, "rs"));
    COUNTRY_CODES.add(new CountryCodeEntry(222, "it"));
    COUNTRY_CODES.add(new CountryCodeEntry(225, "va"));
    COUNTRY_CODES.add(new CountryCodeEntry(226, "ro"));
    COUNTRY_CODES.add(new CountryCodeEntry(228, "ch"));
    COUNTRY_CODES.add(new CountryCodeEntry(230, "cz"));
    COUNTRY_CODES.add(new CountryCodeEntry(231, "sk"));
    COUNTRY_CODES.add(new CountryCodeEntry(232, "at"));
    // 234 and 235 both map to "gb", so a forward scan for "gb" meets 234 first.
    COUNTRY_CODES.add(new CountryCodeEntry(234, "gb"));
    COUNTRY_CODES.add(new CountryCodeEntry(235, "gb"));
    COUNTRY_CODES.add(new CountryCodeEntry(238, "dk"));
    COUNTRY_CODES.add(new CountryCodeEntry(240, "se"));
    COUNTRY_CODES.add(new CountryCodeEntry(242, "no"));
    COUNTRY_CODES.add(new CountryCodeEntry(244, "fi"));
    COUNTRY_CODES.add(new CountryCodeEntry(246, "lt"));
    COUNTRY_CODES.add(new CountryCodeEntry(247, "lv"));
    COUNTRY_CODES.add(new CountryCodeEntry(248, "ee"));
    COUNTRY_CODES.add(new CountryCodeEntry(250, "ru"));
    COUNTRY_CODES.add(new CountryCodeEntry(255, "ua"));
    COUNTRY_CODES.add(new CountryCodeEntry(257, "by"));
    COUNTRY_CODES.add(new CountryCodeEntry(259, "md"));
    COUNTRY_CODES.add(new CountryCodeEntry(260, "pl"));
    COUNTRY_CODES.add(new CountryCodeEntry(262, "de"));
    COUNTRY_CODES.add(new CountryCodeEntry(266, "gi"));
    COUNTRY_CODES.add(new CountryCodeEntry(268, "pt"));
    COUNTRY_CODES.add(new CountryCodeEntry(270, "lu"));
    COUNTRY_CODES.add(new CountryCodeEntry(272, "ie"));
    COUNTRY_CODES.add(new CountryCodeEntry(274, "is"));
    COUNTRY_CODES.add(new CountryCodeEntry(276, "al"));
    COUNTRY_CODES.add(new CountryCodeEntry(278, "mt"));
    COUNTRY_CODES.add(new CountryCodeEntry(280, "cy"));
    COUNTRY_CODES.add(new CountryCodeEntry(282, "ge"));
    COUNTRY_CODES.add(new CountryCodeEntry(283, "am"));
    COUNTRY_CODES.add(new CountryCodeEntry(284, "bg"));
    COUNTRY_CODES.add(new CountryCodeEntry(286, "tr"));
    COUNTRY_CODES.add(new CountryCodeEntry(288, "fo"));
    // 289 repeats "ge", which is already paired with 282, so one country string has two codes.
    COUNTRY_CODES.add(new CountryCodeEntry(289, "ge"));
    COUNTRY_CODES.add(new CountryCodeEntry(290, "gl"));
    COUNTRY_CODES.add(new CountryCodeEntry(292, "sm"));
    COUNTRY_CODES.add(new CountryCodeEntry(293, "si"));
    COUNTRY_CODES.add(new CountryCodeEntry(294, "mk"));
    COUNTRY_CODES.add(new CountryCodeEntry(295, "li"));
    COUNTRY_CODES.add(new CountryCodeEntry(297, "me"));
    COUNTRY_CODES.add(new CountryCodeEntry(302, "ca"));
    COUNTRY_CODES.add(new CountryCodeEntry(308, "pm"));
    // The seven consecutive codes 310 through 316 all map to "us".
    COUNTRY_CODES.add(new CountryCodeEntry(310, "us"));
    COUNTRY_CODES.add(new CountryCodeEntry(311, "us"));
    COUNTRY_CODES.add(new CountryCodeEntry(312, "us"));
    COUNTRY_CODES.add(new CountryCodeEntry(313, "us"));
    COUNTRY_CODES.add(new CountryCodeEntry(314, "us"));
    COUNTRY_CODES.add(new CountryCodeEntry(315, "us"));
    COUNTRY_CODES.add(new CountryCodeEntry(316, "us"));
    COUNTRY_CODES.add(new CountryCodeEntry(330, "pr"));
    COUNTRY_CODES.add(new CountryCodeEntry(332, "vi"));
    COUNTRY_CODES.add(new CountryCodeEntry(334, "mx"));
    COUNTRY_CODES.add(new CountryCodeEntry(338, "jm"));
    COUNTRY_CODES.add(new CountryCodeEntry(340, "gp"));
    COUNTRY_CODES.add(new CountryCodeEntry(342, "bb"));
    COUNTRY_CODES.add(new CountryCodeEntry(344, "ag"));
    COUNTRY_CODES.add(new CountryCodeEntry(346, "ky"));
    COUNTRY_CODES.add(new CountryCodeEntry(348, "vg"));
    COUNTRY_CODES.add(new CountryCodeEntry(350, "bm"));
    COUNTRY_CODES.add(new CountryCodeEntry(352, "gd"));
    COUNTRY_CODES.add(new CountryCodeEntry(354, "ms"));
    COUNTRY_CODES.add(new CountryCodeEntry(356, "kn"));
    COUNTRY_CODES.add(new CountryCodeEntry(358, "lc"));
    COUNTRY_CODES.add(new CountryCodeEntry(360, "vc"));
    COUNTRY_CODES.add(new CountryCodeEntry(362, "cw"));
    COUNTRY_CODES.add(new CountryCodeEntry(363, "aw"));
    COUNTRY_CODES.add(new CountryCodeEntry(364, "bs"));
    COUNTRY_CODES.add(new CountryCodeEntry(365, "ai"));
    COUNTRY_CODES.add(new CountryCodeEntry(366, "dm"));
    COUNTRY_CODES.add(new CountryCodeEntry(368, "cu"));
    COUNTRY_CODES.add(new CountryCodeEntry(370, "do"));
    COUNTRY_CODES.add(new CountryCodeEntry(372, "ht"));
    COUNTRY_CODES.add(new CountryCodeEntry(374, "tt"));
    COUNTRY_CODES.add(new CountryCodeEntry(376, "tc"));
    COUNTRY_CODES.add(new CountryCodeEntry(400, "az"));
    COUNTRY_CODES.add(new CountryCodeEntry(401, "kz"));
    COUNTRY_CODES.add(new CountryCodeEntry(402, "bt"));
    // 404 and 405 both map to "in".
    COUNTRY_CODES.add(new CountryCodeEntry(404, "in"));
    COUNTRY_CODES.add(new CountryCodeEntry(405, "in"));
    COUNTRY_CODES.add(new CountryCodeEntry(410, "pk"));
    COUNTRY_CODES.add(new CountryCodeEntry(412, "af"));
    COUNTRY_CODES.add(new CountryCodeEntry(413, "lk"));
    COUNTRY_CODES.add(new CountryCodeEntry(414, "mm"));
    COUNTRY_CODES.add(new CountryCodeEntry(415, "lb"));
    COUNTRY_CODES.add(new CountryCodeEntry(416, "jo"));
    COUNTRY_CODES.add(new CountryCodeEntry(417, "sy"));
    COUNTRY_CODES.add(new CountryCodeEntry(418, "iq"));
    COUNTRY_CODES.add(new CountryCodeEntry(419, "kw"));
    COUNTRY_CODES.add(new CountryCodeEntry(420, "sa"));
    COUNTRY_CODES.add(new CountryCodeEntry(421, "ye"));
    COUNTRY_CODES.add(new CountryCodeEntry(422, "om"));
    COUNTRY_CODES.add(new CountryCodeEntry(423, "ps"));
    // 424 maps to "ae", and so do 430 and 431 further down. Those two sit after 429, so the
    // ascending order still holds.
    COUNTRY_CODES.add(new CountryCodeEntry(424, "ae"));
    COUNTRY_CODES.add(new CountryCodeEntry(425, "il"));
    COUNTRY_CODES.add(new CountryCodeEntry(426, "bh"));
    COUNTRY_CODES.add(new CountryCodeEntry(427, "qa"));
    COUNTRY_CODES.add(new CountryCodeEntry(428, "mn"));
    COUNTRY_CODES.add(new CountryCodeEntry(429, "np"));
    COUNTRY_CODES.add(new CountryCodeEntry(430, "ae"));
    COUNTRY_CODES.add(new CountryCodeEntry(431, "ae"));
    COUNTRY_CODES.add(new CountryCodeEntry(432, "ir"));
    COUNTRY_CODES.add(new CountryCodeEntry(434, "uz"));
    COUNTRY_CODES.add(new CountryCodeEntry(436, "tj"));
    COUNTRY_CODES.add(new CountryCodeEntry(437, "kg"));
    COUNTRY_CODES.add(new CountryCodeEntry(438, "tm"));
    // 440 and 441 both map to "jp".
    COUNTRY_CODES.add(new CountryCodeEntry(440, "jp"));
    COUNTRY_CODES.add(new CountryCodeEntry(441, "jp"));
    COUNTRY_CODES.add(new CountryCodeEntry(450, "kr"));
    COUNTRY_CODES.add(new CountryCodeEntry(452, "vn"));
    COUNTRY_CODES.add(new CountryCodeEntry(454, "hk"));
    COUNTRY_CODES.add(new CountryCodeEntry(455, "mo"));
    COUNTRY_CODES.add(new CountryCodeEntry(456, "kh"));
    COUNTRY_CODES.add(new CountryCodeEntry(457, "la"));
    // 460 and 461 both map to "cn".
    COUNTRY_CODES.add(new CountryCodeEntry(460, "cn"));
    COUNTRY_CODES.add(new CountryCodeEntry(461, "cn"));
    COUNTRY_CODES.add(new CountryCodeEntry(466, "tw"));
    COUNTRY_CODES.add(new CountryCodeEntry(467, "kp"));
    COUNTRY_CODES.add(new CountryCodeEntry(470, "bd"));
    COUNTRY_CODES.add(new CountryCodeEntry(472, "mv"));
    COUNTRY_CODES.add(new CountryCodeEntry(502, "my"));
    COUNTRY_CODES.add(new CountryCodeEntry(505, "au"));
    COUNTRY_CODES.add(new CountryCodeEntry(510, "id"));
    COUNTRY_CODES.add(new CountryCodeEntry(514, "tl"));
    COUNTRY_CODES.add(new CountryCodeEntry(515, "ph"));
    COUNTRY_CODES.add(new CountryCodeEntry(520, "th"));
    COUNTRY_CODES.add(new CountryCodeEntry(525, "sg"));
    COUNTRY_CODES.add(new CountryCodeEntry(528, "bn"));
    COUNTRY_CODES.add(new CountryCodeEntry(530, "nz"));
    COUNTRY_CODES.add(new CountryCodeEntry(534, "mp"));
    COUNTRY_CODES.add(new CountryCodeEntry(535, "gu"));
    COUNTRY_CODES.add(new CountryCodeEntry(536, "nr"));
    COUNTRY_CODES.add(new CountryCodeEntry(537, "pg"));
    COUNTRY_CODES.add(new CountryCodeEntry(539, "to"));
    COUNTRY_CODES.add(new CountryCodeEntry(540, "sb"));
    COUNTRY_CODES.add(new CountryCodeEntry(541, "vu"));
    COUNTRY_CODES.add(new CountryCodeEntry(542, "fj"));
    COUNTRY_CODES.add(new CountryCodeEntry(543, "wf"));
    COUNTRY_CODES.add(new CountryCodeEntry(544, "as"));
    COUNTRY_CODES.add(new CountryCodeEntry(545, "ki"));
    COUNTRY_CODES.add(new CountryCodeEntry(546, "nc"));
    COUNTRY_CODES.add(new CountryCodeEntry(547, "pf"));
    COUNTRY_CODES.add(new CountryCodeEntry(548, "ck"));
    COUNTRY_CODES.add(new CountryCodeEntry(549, "ws"));
    COUNTRY_CODES.add(new CountryCodeEntry(550, "fm"));
    COUNTRY_CODES.add(new CountryCodeEntry(551, "mh"));
    COUNTRY_CODES.add(new CountryCodeEntry(552, "pw"));
    COUNTRY_CODES.add(new CountryCodeEntry(602, "eg"));
    COUNTRY_CODES.add(new CountryCodeEntry(603, "dz"));
    COUNTRY_CODES.add(new CountryCodeEntry(604, "ma"));
    COUNTRY_CODES.add(new CountryCodeEntry(605, "tn"));
    COUNTRY_CODES.add(new CountryCodeEntry(606, "ly"));
    COUNTRY_CODES.add(new CountryCodeEntry(607, "gm"));
    COUNTRY_CODES.add(new CountryCodeEntry(608, "sn"));
    COUNTRY_CODES.add(new CountryCodeEntry(609, "mr"));
    COUNTRY_CODES.add(new CountryCodeEntry(610, "ml"));
    COUNTRY_CODES.add(new CountryCodeEntry(611, "gn"));
    COUNTRY_CODES.add(new CountryCodeEntry(612, "ci"));
    COUNTRY_CODES.add(new CountryCodeEntry(613, "bf"));
    COUNTRY_CODES.add(new CountryCodeEntry(614, "ne"));
    COUNTRY_CODES.add(new CountryCodeEntry(615, "tg"));
    COUNTRY_CODES.add(new CountryCodeEntry(616, "bj"));
    COUNTRY_CODES.add(new CountryCodeEntry(617, "mu"));
    COUNTRY_CODES.add(new CountryCodeEntry(618, "lr"));
    COUNTRY_CODES.add(new CountryCodeEntry(619, "sl"));
    COUNTRY_CODES.add(new CountryCodeEntry(620, "gh"));
    COUNTRY_CODES.add(new CountryCodeEntry(621, "ng"));
    COUNTRY_CODES.add(new CountryCodeEntry(622, "td"));
    COUNTRY_CODES.add(new CountryCodeEntry(623, "cf"));
    COUNTRY_CODES.add(new CountryCodeEntry(624, "cm"));
    COUNTRY_CODES.add(new CountryCodeEntry(625, "cv"));
    COUNTRY_CODES.add(new CountryCodeEntry(626, "st"));
    COUNTRY_CODES.add(new CountryCodeEntry(627, "gq"));
    COUNTRY_CODES.add(new CountryCodeEntry(628, "ga"));
    COUNTRY_CODES.add(new CountryCodeEntry(629, "cg"));
    COUNTRY_CODES.add(new CountryCodeEntry(630, "cd"));
    COUNTRY_CODES.add(new CountryCodeEntry(631, "ao"));
    COUNTRY_CODES.add(new CountryCodeEntry(632, "gw"));
    COUNTRY_CODES.add(new CountryCodeEntry(633, "sc"));
    COUNTRY_CODES.add(new CountryCodeEntry(634, "sd"));
    COUNTRY_CODES.add(new CountryCodeEntry(635, "rw"));
    COUNTRY_CODES.add(new CountryCodeEntry(636, "et"));
    COUNTRY_CODES.add(new CountryCodeEntry(637, "so"));
    COUNTRY_CODES.add(new CountryCodeEntry(638, "dj"));
    COUNTRY_CODES.add(new CountryCodeEntry(639, "ke"));
    COUNTRY_CODES.add(new CountryCodeEntry(640, "tz"));
    COUNTRY_CODES.add(new CountryCodeEntry(641, "ug"));
    COUNTRY_CODES.add(new CountryCodeEntry(642, "bi"));
    COUNTRY_CODES.add(new CountryCodeEntry(643, "mz"));
    COUNTRY_CODES.add(new CountryCodeEntry(645, "zm"));
    COUNTRY_CODES.add(new CountryCodeEntry(646, "mg"));
    COUNTRY_CODES.add(new CountryCodeEntry(647, "re"));
    COUNTRY_CODES.add(new CountryCodeEntry(648, "zw"));
    COUNTRY_CODES.add(new CountryCodeEntry(649, "na"));
    COUNTRY_CODES.add(new CountryCodeEntry(650, "mw"));
    COUNTRY_CODES.add(new CountryCodeEntry(651, "ls"));
    COUNTRY_CODES.add(new CountryCodeEntry(652, "bw"));
    COUNTRY_CODES.add(new CountryCodeEntry(653, "sz"));
    COUNTRY_CODES.add(new CountryCodeEntry(654, "km"));
    COUNTRY_CODES.add(new CountryCodeEntry(655, "za"));
    COUNTRY_CODES.add(new CountryCodeEntry(657, "er"));
    COUNTRY_CODES.add(new CountryCodeEntry(702, "bz"));
    COUNTRY_CODES.add(new CountryCodeEntry(704, "gt"));
    COUNTRY_CODES.add(new CountryCodeEntry(706, "sv"));
    COUNTRY_CODES.add(new CountryCodeEntry(708, "hn"));
    COUNTRY_CODES.add(new CountryCodeEntry(710, "ni"));
    COUNTRY_CODES.add(new CountryCodeEntry(712, "cr"));
    COUNTRY_CODES.add(new CountryCodeEntry(714, "pa"));
    COUNTRY_CODES.add(new CountryCodeEntry(716, "pe"));
    COUNTRY_CODES.add(new CountryCodeEntry(722, "ar"));
    COUNTRY_CODES.add(new CountryCodeEntry(724, "br"));
    COUNTRY_CODES.add(new CountryCodeEntry(730, "cl"));
    COUNTRY_CODES.add(new CountryCodeEntry(732, "co"));
    COUNTRY_CODES.add(new CountryCodeEntry(734, "ve"));
    COUNTRY_CODES.add(new CountryCodeEntry(736, "bo"));
    COUNTRY_CODES.add(new CountryCodeEntry(738, "gy"));
    COUNTRY_CODES.add(new CountryCodeEntry(740, "ec"));
    COUNTRY_CODES.add(new CountryCodeEntry(742, "gf"));
    COUNTRY_CODES.add(new CountryCodeEntry(744, "py"));
    COUNTRY_CODES.add(new CountryCodeEntry(746, "sr"));
    COUNTRY_CODES.add(new CountryCodeEntry(748, "uy"));
    // 750 is the largest code, so it ends the list both before and after the sort.
    COUNTRY_CODES.add(new CountryCodeEntry(750, "fk"));

    // Sorting uses compareTo, which looks at mcc alone. Collections.sort is stable, so entries
    // with equal codes would keep their insertion order, though no two codes are equal here.
    Collections.sort(COUNTRY_CODES);
  }

  /**
   * Pairs a code with a country string. Ordering looks at the code only, so two entries with the
   * same code and different countries compare as equal. equals and hashCode are not overridden, so
   * equality is by identity.
   */
  public static final class CountryCodeEntry implements Comparable<CountryCodeEntry> {

    /**
     * Ranges from 202 to 750 in this table, which keeps the subtraction in compareTo far from int
     * overflow.
     */
    public final int mcc;
    /**
     * Lowercase two-letter country string. Its length and case are not checked.
     */
    public final String countryIso;

    /**
     * Stores both values as given, and a null countryIso is not rejected.
     */
    public CountryCodeEntry(int mcc, String countryIso) {
      this.mcc = mcc;
      this.countryIso = countryIso;
    }

    @Override
    public final int compareTo(CountryCodeEntry other) {
      // Returns the difference of the two codes. For example, comparing 234 with 310 gives -76, so
      // 234 sorts first. A zero result means equal codes, whatever the countries are.
      return (mcc - other.mcc);
    }
  }
}
