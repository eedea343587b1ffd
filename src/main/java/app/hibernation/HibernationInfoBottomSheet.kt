/*
 * Builds a Compose bottom sheet about app hibernation: a fixed drag handle sits above a scrolling
 * list whose first entry is a three-line header and whose other entries are tip rows. Strings are
 * found by name at runtime through getStringId, so the caller must pass a Resources and a Context
 * down to the header and to the default tips. Each tip row picks one of three icon layouts based
 * on which optional fields of its item are set, then shows a bold title over a lighter
 * description. All text shares one downloadable font family.
 */
package app.hibernation

import android.content.Context
import android.content.res.Resources
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Badge
import androidx.compose.material.BadgedBox
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.googlefonts.Font
import androidx.compose.ui.text.googlefonts.GoogleFont
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velnovel.android.mdm.R

/**
 * Top-level, so it is built once and shared by every Text here. The font is fetched through the
 * Google Play services font provider, not bundled with the app.
 */
val mavenProFamily = FontFamily(
    listOf(
        FontWeight.Normal,
        FontWeight.Bold,
        FontWeight.Medium
    ).map {
        // Each of the three weights becomes its own Font entry for the same family, so the Normal,
        // Medium and Bold weights requested by the Texts below each resolve to a matching face.
        Font(
            googleFont = GoogleFont("Maven Pro"),
            fontProvider = GoogleFont.Provider(
                providerAuthority = "com.google.android.gms.fonts",
                providerPackage = "com.google.android.gms",
                certificates = R.array.com_google_android_gms_fonts_certs
            ),
            weight = it
        )
    }
)

/**
 * The items default is wrapped in remember, so it is built once for this call site; resources and
 * context are not keys, so a later change to them does not rebuild the list. Passing items
 * replaces the three default tips completely.
 */
@Composable
fun HibernationInfoBottomSheet(
    resources: Resources,
    context: Context,
    modifier: Modifier = Modifier,
    items: ImmutableList<HibernationTipsInfoItem> =
        remember {
            // The title and text ids come from getStringId, which gives 0 when no string by that
            // name exists in the app's package.
            ImmutableList(
                listOf(
                    HibernationTipsInfoItem(
                        getStringId("thirty_days_risk", resources, context),
                        getStringId("info_thirty_days_risk", resources, context),
                        R.drawable.ic_hibernation_thirty_days,
                        R.color.color_risk,
                        R.color.color_risk_background
                    ),
                    HibernationTipsInfoItem(
                        getStringId("paused_app_by_android", resources, context),
                        getStringId("info_paused_app_by_android", resources, context),
                        R.drawable.ic_hibernation_android,
                        R.color.color_android,
                        R.color.color_android_background
                    ),
                    HibernationTipsInfoItem(
                        getStringId("maintain_app_functionality", resources, context),
                        getStringId("info_maintain_app_functionality", resources, context),
                        R.drawable.ic_hibernation_maintain_app,
                        R.color.color_functionality,
                        R.color.color_functionality_background
                    )
                )
            )
        }
) {

    // Only the top corners are rounded (16dp), so the sheet looks attached to the bottom edge of
    // the screen.
    Box(
        modifier = modifier
            .background(
                colorResource(id = R.color.white),
                shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
            ),
        contentAlignment = Alignment.TopStart
    ) {

        // The horizontal padding of 24dp applies to both the handle and the list, so all content
        // shares one left edge.
        Column(
            modifier = Modifier.padding(start = 24.dp, top = 8.dp, end = 24.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // The drag handle is a 40 by 4 dp bar. It sits outside the LazyColumn, so it stays in
            // place while the list scrolls.
            Box(
                modifier = Modifier
                    .clip(
                        RoundedCornerShape(
                            8.dp
                        )
                    )
                    .width(40.dp)
                    .height(4.dp)
                    .background(
                        colorResource(id = R.color.bottom_sheet_grey)
                    )
                    .align(Alignment.CenterHorizontally)
            )

            // The header is the first lazy item, not a separate composable above the list, so it
            // scrolls away together with the tips.
            LazyColumn() {

                item() {

                    InfoScreenHeader(context, resources)

                }

                // The rows index into items.items by position. With an empty list, only the header
                // is shown.
                val list = items.items
                items(
                    count = list.size,
                    itemContent = {

                        InfoScreenListItem(item = list[it])

                    }
                )

            }
        }

    }

}

/**
 * Fallback icon for items that have neither a box background color nor a counter.
 */
@Composable
fun IconStandard(
    iconRes: Int,
    iconColor: Int,
    modifier: Modifier = Modifier
) {

    // sizeIn runs before width, so its 40dp minimum wins over the later 19dp width. The icon takes
    // a 40dp-wide slot, like the boxed and badged icons, and the text columns stay aligned.
    Icon(
        painter = painterResource(id = iconRes),
        contentDescription = null,
        modifier = modifier
            .sizeIn(minWidth = 40.dp)
            .width(19.dp)
            .height(19.dp),
        tint = colorResource(id = iconColor)
    )
}

/**
 * The icon is centred on a rounded 40dp square filled with boxBackgroundColor. The icon keeps its
 * own default size inside the square.
 */
@Composable
fun IconWithBoxBackground(
    iconRes: Int,
    iconColor: Int,
    boxBackgroundColor: Int,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .clip(
                RoundedCornerShape(
                    8.dp
                )
            )
            .size(40.dp)
            .background(
                colorResource(
                    id = boxBackgroundColor
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            painter = painterResource(id = iconRes),
            contentDescription = null,
            tint = colorResource(id = iconColor)
        )
    }
}


/**
 * Draws a 40dp icon with a numeric badge showing counterNumber.
 */
@Composable
fun IconWithCounter(
    iconRes: Int,
    iconColor: Int,
    counterNumber: Int,
    modifier: Modifier = Modifier
) {

    // BadgedBox anchors the badge at the icon's top-end corner. The offset moves it 12dp toward
    // the start and 36dp down, close to the bottom of the 40dp icon.
    BadgedBox(
        modifier = modifier,
        badge = {
            Badge(
                modifier = Modifier.offset(x = (-12).dp, y = 36.dp),
                backgroundColor = colorResource(id = R.color.colorPrimary),
                contentColor = colorResource(
                    id = R.color.white
                )
            ) {
                // The number is shown as is, with no capping, so a large count widens the badge.
                Text("$counterNumber")
            }
        }
    ) {
        // requiredSize forces 40dp even if the parent offers less space, to match the other two
        // icon variants.
        Icon(
            painter = painterResource(id = iconRes),
            contentDescription = null,
            modifier = Modifier.requiredSize(40.dp),
            tint = colorResource(id = iconColor)
        )
    }
}

/**
 * Three stacked texts with string ids looked up by name: a bold title, a lighter description, and
 * a bold heading for the tips below. Every lookup needs the same Context and Resources as
 * getStringId.
 */
@Composable
fun InfoScreenHeader(context: Context, resources: Resources, modifier: Modifier = Modifier) {

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Titles use the darker text color at 18sp bold, while the description below uses the
        // light color at 14sp.
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 24.dp),
            color = colorResource(id = R.color.text_body_color),
            text = stringResource(
                id =
                getStringId(
                    "about_hibernation_tips",
                    resources,
                    context
                )
            ),
            fontSize = 18.sp,
            fontFamily = mavenProFamily,
            fontWeight = FontWeight.Bold
        )

        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 24.dp),
            color = colorResource(id = R.color.text_body_color_light),
            text = stringResource(
                id =
                getStringId(
                    "hibernation_tip_info_about",
                    resources,
                    context
                )
            ),
            fontSize = 14.sp,
            fontFamily = mavenProFamily,
            fontWeight = FontWeight.Normal
        )

        // The extra 12dp at the bottom separates this heading from the first tip row, which also
        // has its own 20dp top padding.
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 24.dp, bottom = 12.dp),
            color = colorResource(id = R.color.text_body_color),
            text = stringResource(
                id =
                getStringId(
                    "hibernation_how_it_works",
                    resources,
                    context
                )
            ),
            fontSize = 18.sp,
            fontFamily = mavenProFamily,
            fontWeight = FontWeight.Bold
        )

    }

}

/**
 * One tip row with an icon on the left and a title-over-text column on the right, vertically
 * centred against each other.
 */
@Composable
fun InfoScreenListItem(item: HibernationTipsInfoItem, modifier: Modifier = Modifier) {

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 0.dp, top = 20.dp, end = 0.dp, bottom = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // The checks run in order, so an item with both a box background color and a counter gets
        // the boxed icon and its counter is not shown.
        if (item.boxBackgroundColor != null) {

            IconWithBoxBackground(
                iconRes = item.iconRes,
                iconColor = item.iconColor,
                boxBackgroundColor = item.boxBackgroundColor!!
            )

        } else if (item.counterNumber != null) {

            IconWithCounter(
                iconRes = item.iconRes,
                iconColor = item.iconColor,
                counterNumber = item.counterNumber!!,
            )


        } else {

            // Used when both optional fields are null.
            IconStandard(
                iconRes = item.iconRes,
                iconColor = item.iconColor,
            )

        }

        // The 16dp start padding keeps the text clear of the icon slot, which is 40dp wide in
        // every variant.
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .padding(start = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // item.title and item.text are used as string resource ids, so they must refer to
            // existing strings, such as the ids returned by getStringId.
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 4.dp),
                color = colorResource(id = R.color.text_body_color),
                text = stringResource(id = item.title),
                fontSize = 14.sp,
                fontFamily = mavenProFamily,
                fontWeight = FontWeight.Bold
            )

            Text(
                modifier = Modifier.fillMaxWidth(),
                color = colorResource(id = R.color.text_body_color_light),
                text = stringResource(id = item.text),
                fontSize = 12.sp,
                fontFamily = mavenProFamily,
                fontWeight = FontWeight.Normal
            )
        }

    }

}

// Looks up a string resource id by its name in the app's package
fun getStringId(
    identifier: String,
    resources: Resources,
    context: Context
): Int {
    // The lookup searches the "string" type in the package of the given context.
    // Resources.getIdentifier returns 0 when nothing matches, and this function passes that 0 on
    // to its caller unchanged.
    return resources.getIdentifier(identifier, "string", context.packageName)
}
