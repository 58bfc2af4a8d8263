/*
 * Enumerates 24 categories a search can target, spanning marine places such as harbors, marinas,
 * fuel, tide and current, ski-area services, lodging and food, and a catch-all for other points of
 * interest; declaration order sets each constant's ordinal.
 */
package com.brinotor.android.nms;

public enum NMSEnum$NMSSearchCategory {
    NMSSearchCategoryHarborMaster,
    NMSSearchCategoryMarinasMoorings,
    NMSSearchCategorySkiResort,
    NMSSearchCategoryFuelStation,
    NMSSearchCategoryRestaurant,
    NMSSearchCategoryLift,
    NMSSearchCategoryRefuge,
    NMSSearchCategorySportShop,
    NMSSearchCategoryTaxi,
    NMSSearchCategoryRepair,
    NMSSearchCategoryTide,
    NMSSearchCategoryCurrent,
    NMSSearchCategoryDealer,
    NMSSearchCategoryLake,
    NMSSearchCategoryTicketOffice,
    NMSSearchCategorySkiSchool,
    NMSSearchCategorySkiRental,
    NMSSearchCategoryFirstAid,
    NMSSearchCategorySnowPark,
    NMSSearchCategoryHotel,
    NMSSearchCategoryMountainPeak,
    NMSSearchCategorySkiTrail,
    NMSSearchCategoryAirportServices,
    NMSSearchCategoryOtherPoi
}
