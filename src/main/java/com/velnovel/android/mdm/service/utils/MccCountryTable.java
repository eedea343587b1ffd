package com.velnovel.android.mdm.service.utils;

import app.hibernation.Logger;

import java.util.ArrayList;
import java.util.Collections;

public final class MccCountryTable
{
    public static final ArrayList<MccEntry> entries = new ArrayList<MccEntry>(240);

    public static final class MccEntry implements Comparable<MccEntry>
    {
        public final int mcc;
        public final String countryCode;

        public MccEntry(int mcc, String countryCode)
        {
            this.mcc = mcc;
            this.countryCode = countryCode;
        }

        @Override
        public int compareTo(MccEntry entry)
        {
            return mcc - entry.mcc;
        }
    }

    /**
     * Looks up the ISO country code for a mobile country code.
     * 
     * @return the country code, or an empty string if the mcc is unknown
     */
    public static String findCountryByMcc(int mcc)
    {
        MccEntry objToFind = new MccEntry(mcc, null);
        int index = Collections.binarySearch(entries, objToFind);
        MccEntry result = null;
        if (index >= 0)
        {
            result = entries.get(index);
        }

        return result == null ? "" : result.countryCode;
    }

    public static String findCountryByMccString(String mcc)
    {
        String result = "";
        try
        {
            if (mcc != null)
            {
                result = MccCountryTable.findCountryByMcc(Integer.parseInt(mcc));
            }
        }
        catch (NumberFormatException e)
        {
            Logger.warn("MccTable", "Could not get country code for mcc " + mcc);
        }
        catch (Throwable e)
        {

        }
        return result;
    }

    static
    {
        entries.add(new MccEntry(202, "gr")); // Greece
        entries.add(new MccEntry(204, "nl")); // Netherlands (Kingdom of the)
        entries.add(new MccEntry(206, "be")); // Belgium
        entries.add(new MccEntry(208, "fr")); // France
        entries.add(new MccEntry(212, "mc")); // Monaco (Principality of)
        entries.add(new MccEntry(213, "ad")); // Andorra (Principality of)
        entries.add(new MccEntry(214, "es")); // Spain
        entries.add(new MccEntry(216, "hu")); // Hungary (Republic of)
        entries.add(new MccEntry(218, "ba")); // Bosnia and Herzegovina
        entries.add(new MccEntry(219, "hr")); // Croatia (Republic of)
        entries.add(new MccEntry(220, "rs")); // Serbia and Montenegro
        entries.add(new MccEntry(222, "it")); // Italy
        entries.add(new MccEntry(225, "va")); // Vatican City State
        entries.add(new MccEntry(226, "ro")); // Romania
        entries.add(new MccEntry(228, "ch")); // Switzerland (Confederation of)
        entries.add(new MccEntry(230, "cz")); // Czech Republic
        entries.add(new MccEntry(231, "sk")); // Slovak Republic
        entries.add(new MccEntry(232, "at")); // Austria
        entries.add(new MccEntry(234, "gb")); // United Kingdom of Great Britain and Northern Ireland
        entries.add(new MccEntry(235, "gb")); // United Kingdom of Great Britain and Northern Ireland
        entries.add(new MccEntry(238, "dk")); // Denmark
        entries.add(new MccEntry(240, "se")); // Sweden
        entries.add(new MccEntry(242, "no")); // Norway
        entries.add(new MccEntry(244, "fi")); // Finland
        entries.add(new MccEntry(246, "lt")); // Lithuania (Republic of)
        entries.add(new MccEntry(247, "lv")); // Latvia (Republic of)
        entries.add(new MccEntry(248, "ee")); // Estonia (Republic of)
        entries.add(new MccEntry(250, "ru")); // Russian Federation
        entries.add(new MccEntry(255, "ua")); // Ukraine
        entries.add(new MccEntry(257, "by")); // Belarus (Republic of)
        entries.add(new MccEntry(259, "md")); // Moldova (Republic of)
        entries.add(new MccEntry(260, "pl")); // Poland (Republic of)
        entries.add(new MccEntry(262, "de")); // Germany (Federal Republic of)
        entries.add(new MccEntry(266, "gi")); // Gibraltar
        entries.add(new MccEntry(268, "pt")); // Portugal
        entries.add(new MccEntry(270, "lu")); // Luxembourg
        entries.add(new MccEntry(272, "ie")); // Ireland
        entries.add(new MccEntry(274, "is")); // Iceland
        entries.add(new MccEntry(276, "al")); // Albania (Republic of)
        entries.add(new MccEntry(278, "mt")); // Malta
        entries.add(new MccEntry(280, "cy")); // Cyprus (Republic of)
        entries.add(new MccEntry(282, "ge")); // Georgia
        entries.add(new MccEntry(283, "am")); // Armenia (Republic of)
        entries.add(new MccEntry(284, "bg")); // Bulgaria (Republic of)
        entries.add(new MccEntry(286, "tr")); // Turkey
        entries.add(new MccEntry(288, "fo")); // Faroe Islands
        entries.add(new MccEntry(289, "ge")); // Abkhazia (Georgia)
        entries.add(new MccEntry(290, "gl")); // Greenland (Denmark)
        entries.add(new MccEntry(292, "sm")); // San Marino (Republic of)
        entries.add(new MccEntry(293, "si")); // Slovenia (Republic of)
        entries.add(new MccEntry(294, "mk")); // The Former Yugoslav Republic of Macedonia
        entries.add(new MccEntry(295, "li")); // Liechtenstein (Principality of)
        entries.add(new MccEntry(297, "me")); // Montenegro (Republic of)
        entries.add(new MccEntry(302, "ca")); // Canada
        entries.add(new MccEntry(308, "pm")); // Saint Pierre and Miquelon (Collectivité territoriale de la République française)
        entries.add(new MccEntry(310, "us")); // United States of America
        entries.add(new MccEntry(311, "us")); // United States of America
        entries.add(new MccEntry(312, "us")); // United States of America
        entries.add(new MccEntry(313, "us")); // United States of America
        entries.add(new MccEntry(314, "us")); // United States of America
        entries.add(new MccEntry(315, "us")); // United States of America
        entries.add(new MccEntry(316, "us")); // United States of America
        entries.add(new MccEntry(330, "pr")); // Puerto Rico (Commonwealth of)
        entries.add(new MccEntry(332, "vi")); // United States Virgin Islands
        entries.add(new MccEntry(334, "mx")); // Mexico
        entries.add(new MccEntry(338, "jm")); // Jamaica
        entries.add(new MccEntry(340, "gp")); // French Guadeloupe, Martinique
        entries.add(new MccEntry(342, "bb")); // Barbados
        entries.add(new MccEntry(344, "ag")); // Antigua and Barbuda
        entries.add(new MccEntry(346, "ky")); // Cayman Islands
        entries.add(new MccEntry(348, "vg")); // British Virgin Islands
        entries.add(new MccEntry(350, "bm")); // Bermuda
        entries.add(new MccEntry(352, "gd")); // Grenada
        entries.add(new MccEntry(354, "ms")); // Montserrat
        entries.add(new MccEntry(356, "kn")); // Saint Kitts and Nevis
        entries.add(new MccEntry(358, "lc")); // Saint Lucia
        entries.add(new MccEntry(360, "vc")); // Saint Vincent and the Grenadines
        entries.add(new MccEntry(362, "cw")); // Netherlands Antilles
        entries.add(new MccEntry(363, "aw")); // Aruba
        entries.add(new MccEntry(364, "bs")); // Bahamas (Commonwealth of the)
        entries.add(new MccEntry(365, "ai")); // Anguilla
        entries.add(new MccEntry(366, "dm")); // Dominica (Commonwealth of)
        entries.add(new MccEntry(368, "cu")); // Cuba
        entries.add(new MccEntry(370, "do")); // Dominican Republic
        entries.add(new MccEntry(372, "ht")); // Haiti (Republic of)
        entries.add(new MccEntry(374, "tt")); // Trinidad and Tobago
        entries.add(new MccEntry(376, "tc")); // Turks and Caicos Islands
        entries.add(new MccEntry(400, "az")); // Azerbaijani Republic
        entries.add(new MccEntry(401, "kz")); // Kazakhstan (Republic of)
        entries.add(new MccEntry(402, "bt")); // Bhutan (Kingdom of)
        entries.add(new MccEntry(404, "in")); // India (Republic of)
        entries.add(new MccEntry(405, "in")); // India (Republic of)
        entries.add(new MccEntry(410, "pk")); // Pakistan (Islamic Republic of)
        entries.add(new MccEntry(412, "af")); // Afghanistan (Islamic State of)
        entries.add(new MccEntry(413, "lk")); // Sri Lanka (Democratic Socialist Republic of)
        entries.add(new MccEntry(414, "mm")); // Myanmar (Union of)
        entries.add(new MccEntry(415, "lb")); // Lebanon
        entries.add(new MccEntry(416, "jo")); // Jordan (Hashemite Kingdom of)
        entries.add(new MccEntry(417, "sy")); // Syrian Arab Republic
        entries.add(new MccEntry(418, "iq")); // Iraq (Republic of)
        entries.add(new MccEntry(419, "kw")); // Kuwait (State of)
        entries.add(new MccEntry(420, "sa")); // Saudi Arabia (Kingdom of)
        entries.add(new MccEntry(421, "ye")); // Yemen (Republic of)
        entries.add(new MccEntry(422, "om")); // Oman (Sultanate of)
        entries.add(new MccEntry(423, "ps")); // Palestine
        entries.add(new MccEntry(424, "ae")); // United Arab Emirates
        entries.add(new MccEntry(425, "il")); // Israel (State of)
        entries.add(new MccEntry(426, "bh")); // Bahrain (Kingdom of)
        entries.add(new MccEntry(427, "qa")); // Qatar (State of)
        entries.add(new MccEntry(428, "mn")); // Mongolia
        entries.add(new MccEntry(429, "np")); // Nepal
        entries.add(new MccEntry(430, "ae")); // United Arab Emirates
        entries.add(new MccEntry(431, "ae")); // United Arab Emirates
        entries.add(new MccEntry(432, "ir")); // Iran (Islamic Republic of)
        entries.add(new MccEntry(434, "uz")); // Uzbekistan (Republic of)
        entries.add(new MccEntry(436, "tj")); // Tajikistan (Republic of)
        entries.add(new MccEntry(437, "kg")); // Kyrgyz Republic
        entries.add(new MccEntry(438, "tm")); // Turkmenistan
        entries.add(new MccEntry(440, "jp")); // Japan
        entries.add(new MccEntry(441, "jp")); // Japan
        entries.add(new MccEntry(450, "kr")); // Korea (Republic of)
        entries.add(new MccEntry(452, "vn")); // Viet Nam (Socialist Republic of)
        entries.add(new MccEntry(454, "hk")); // Hong Kong, China
        entries.add(new MccEntry(455, "mo")); // Macao, China
        entries.add(new MccEntry(456, "kh")); // Cambodia (Kingdom of)
        entries.add(new MccEntry(457, "la")); // Lao People's Democratic Republic
        entries.add(new MccEntry(460, "cn")); // China (People's Republic of)
        entries.add(new MccEntry(461, "cn")); // China (People's Republic of)
        entries.add(new MccEntry(466, "tw")); // Taiwan, China
        entries.add(new MccEntry(467, "kp")); // Democratic People's Republic of Korea
        entries.add(new MccEntry(470, "bd")); // Bangladesh (People's Republic of)
        entries.add(new MccEntry(472, "mv")); // Maldives (Republic of)
        entries.add(new MccEntry(502, "my")); // Malaysia
        entries.add(new MccEntry(505, "au")); // Australia
        entries.add(new MccEntry(510, "id")); // Indonesia (Republic of)
        entries.add(new MccEntry(514, "tl")); // Democratic Republic of Timor-Leste
        entries.add(new MccEntry(515, "ph")); // Philippines (Republic of the)
        entries.add(new MccEntry(520, "th")); // Thailand
        entries.add(new MccEntry(525, "sg")); // Singapore (Republic of)
        entries.add(new MccEntry(528, "bn")); // Brunei Darussalam
        entries.add(new MccEntry(530, "nz")); // New Zealand
        entries.add(new MccEntry(534, "mp")); // Northern Mariana Islands (Commonwealth of the)
        entries.add(new MccEntry(535, "gu")); // Guam
        entries.add(new MccEntry(536, "nr")); // Nauru (Republic of)
        entries.add(new MccEntry(537, "pg")); // Papua New Guinea
        entries.add(new MccEntry(539, "to")); // Tonga (Kingdom of)
        entries.add(new MccEntry(540, "sb")); // Solomon Islands
        entries.add(new MccEntry(541, "vu")); // Vanuatu (Republic of)
        entries.add(new MccEntry(542, "fj")); // Fiji (Republic of)
        entries.add(new MccEntry(543, "wf")); // Wallis and Futuna (Territoire français d'outre-mer)
        entries.add(new MccEntry(544, "as")); // American Samoa
        entries.add(new MccEntry(545, "ki")); // Kiribati (Republic of)
        entries.add(new MccEntry(546, "nc")); // New Caledonia (Territoire français d'outre-mer)
        entries.add(new MccEntry(547, "pf")); // French Polynesia (Territoire français d'outre-mer)
        entries.add(new MccEntry(548, "ck")); // Cook Islands
        entries.add(new MccEntry(549, "ws")); // Samoa (Independent State of)
        entries.add(new MccEntry(550, "fm")); // Micronesia (Federated States of)
        entries.add(new MccEntry(551, "mh")); // Marshall Islands (Republic of the)
        entries.add(new MccEntry(552, "pw")); // Palau (Republic of)
        entries.add(new MccEntry(602, "eg")); // Egypt (Arab Republic of)
        entries.add(new MccEntry(603, "dz")); // Algeria (People's Democratic Republic of)
        entries.add(new MccEntry(604, "ma")); // Morocco (Kingdom of)
        entries.add(new MccEntry(605, "tn")); // Tunisia
        entries.add(new MccEntry(606, "ly")); // Libya (Socialist People's Libyan Arab Jamahiriya)
        entries.add(new MccEntry(607, "gm")); // Gambia (Republic of the)
        entries.add(new MccEntry(608, "sn")); // Senegal (Republic of)
        entries.add(new MccEntry(609, "mr")); // Mauritania (Islamic Republic of)
        entries.add(new MccEntry(610, "ml")); // Mali (Republic of)
        entries.add(new MccEntry(611, "gn")); // Guinea (Republic of)
        entries.add(new MccEntry(612, "ci")); // Côte d'Ivoire (Republic of)
        entries.add(new MccEntry(613, "bf")); // Burkina Faso
        entries.add(new MccEntry(614, "ne")); // Niger (Republic of the)
        entries.add(new MccEntry(615, "tg")); // Togolese Republic
        entries.add(new MccEntry(616, "bj")); // Benin (Republic of)
        entries.add(new MccEntry(617, "mu")); // Mauritius (Republic of)
        entries.add(new MccEntry(618, "lr")); // Liberia (Republic of)
        entries.add(new MccEntry(619, "sl")); // Sierra Leone
        entries.add(new MccEntry(620, "gh")); // Ghana
        entries.add(new MccEntry(621, "ng")); // Nigeria (Federal Republic of)
        entries.add(new MccEntry(622, "td")); // Chad (Republic of)
        entries.add(new MccEntry(623, "cf")); // Central African Republic
        entries.add(new MccEntry(624, "cm")); // Cameroon (Republic of)
        entries.add(new MccEntry(625, "cv")); // Cape Verde (Republic of)
        entries.add(new MccEntry(626, "st")); // Sao Tome and Principe (Democratic Republic of)
        entries.add(new MccEntry(627, "gq")); // Equatorial Guinea (Republic of)
        entries.add(new MccEntry(628, "ga")); // Gabonese Republic
        entries.add(new MccEntry(629, "cg")); // Congo (Republic of the)
        entries.add(new MccEntry(630, "cd")); // Democratic Republic of the Congo
        entries.add(new MccEntry(631, "ao")); // Angola (Republic of)
        entries.add(new MccEntry(632, "gw")); // Guinea-Bissau (Republic of)
        entries.add(new MccEntry(633, "sc")); // Seychelles (Republic of)
        entries.add(new MccEntry(634, "sd")); // Sudan (Republic of the)
        entries.add(new MccEntry(635, "rw")); // Rwanda (Rwandese Republic)
        entries.add(new MccEntry(636, "et")); // Ethiopia (Federal Democratic Republic of)
        entries.add(new MccEntry(637, "so")); // Somali Democratic Republic
        entries.add(new MccEntry(638, "dj")); // Djibouti (Republic of)
        entries.add(new MccEntry(639, "ke")); // Kenya (Republic of)
        entries.add(new MccEntry(640, "tz")); // Tanzania (United Republic of)
        entries.add(new MccEntry(641, "ug")); // Uganda (Republic of)
        entries.add(new MccEntry(642, "bi")); // Burundi (Republic of)
        entries.add(new MccEntry(643, "mz")); // Mozambique (Republic of)
        entries.add(new MccEntry(645, "zm")); // Zambia (Republic of)
        entries.add(new MccEntry(646, "mg")); // Madagascar (Republic of)
        entries.add(new MccEntry(647, "re")); // Reunion (French Department of)
        entries.add(new MccEntry(648, "zw")); // Zimbabwe (Republic of)
        entries.add(new MccEntry(649, "na")); // Namibia (Republic of)
        entries.add(new MccEntry(650, "mw")); // Malawi
        entries.add(new MccEntry(651, "ls")); // Lesotho (Kingdom of)
        entries.add(new MccEntry(652, "bw")); // Botswana (Republic of)
        entries.add(new MccEntry(653, "sz")); // Swaziland (Kingdom of)
        entries.add(new MccEntry(654, "km")); // Comoros (Union of the)
        entries.add(new MccEntry(655, "za")); // South Africa (Republic of)
        entries.add(new MccEntry(657, "er")); // Eritrea
        entries.add(new MccEntry(702, "bz")); // Belize
        entries.add(new MccEntry(704, "gt")); // Guatemala (Republic of)
        entries.add(new MccEntry(706, "sv")); // El Salvador (Republic of)
        entries.add(new MccEntry(708, "hn")); // Honduras (Republic of)
        entries.add(new MccEntry(710, "ni")); // Nicaragua
        entries.add(new MccEntry(712, "cr")); // Costa Rica
        entries.add(new MccEntry(714, "pa")); // Panama (Republic of)
        entries.add(new MccEntry(716, "pe")); // Peru
        entries.add(new MccEntry(722, "ar")); // Argentine Republic
        entries.add(new MccEntry(724, "br")); // Brazil (Federative Republic of)
        entries.add(new MccEntry(730, "cl")); // Chile
        entries.add(new MccEntry(732, "co")); // Colombia (Republic of)
        entries.add(new MccEntry(734, "ve")); // Venezuela (Bolivarian Republic of)
        entries.add(new MccEntry(736, "bo")); // Bolivia (Republic of)
        entries.add(new MccEntry(738, "gy")); // Guyana
        entries.add(new MccEntry(740, "ec")); // Ecuador
        entries.add(new MccEntry(742, "gf")); // French Guiana (French Department of)
        entries.add(new MccEntry(744, "py")); // Paraguay (Republic of)
        entries.add(new MccEntry(746, "sr")); // Suriname (Republic of)
        entries.add(new MccEntry(748, "uy")); // Uruguay (Eastern Republic of)
        entries.add(new MccEntry(750, "fk")); // Falkland Islands (Malvinas)

        Collections.sort(entries);
    }
}
