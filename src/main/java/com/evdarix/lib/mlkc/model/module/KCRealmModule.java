package com.evdarix.lib.mlkc.model.module;

import com.evdarix.lib.mlkc.model.KCCategory;
import com.evdarix.lib.mlkc.model.KCConsumable;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueArticle;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.model.KCMember;
import com.evdarix.lib.mlkc.model.KCProduct;
import com.evdarix.lib.mlkc.model.KCRight;
import com.evdarix.lib.mlkc.model.KCSale;
import com.evdarix.lib.mlkc.model.KCTerm;
import com.evdarix.lib.mlkc.model.KCTicket;
import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.model.KCVersion;
import com.evdarix.lib.mlkc.model.Tag;
import com.evdarix.lib.mlkc.model.carousel.KCCarousel;
import com.evdarix.lib.mlkc.model.carousel.KCCarouselSlide;

import io.realm.annotations.RealmModule;

/**
 * The model classes of the kiosk's Realm.
 */
@RealmModule(classes = {KCCategory.class, KCTitle.class, KCVersion.class, KCIssue.class, KCIssueRelease.class,
        KCIssueArticle.class, KCMember.class, KCProduct.class, KCSale.class, KCTerm.class, KCTicket.class,
        KCRight.class, KCConsumable.class, KCCarousel.class, KCCarouselSlide.class, Tag.class})
public class KCRealmModule {
}
