/*
 * Builds the Koin module whose registrations come from AppModuleAppModuleClosure.
 */
package com.zallerex.android.wouldyourather.di

import org.koin.dsl.module

val appModule = module(moduleDeclaration = AppModuleAppModuleClosure)
