/*
 * Holds one shared instance of each data repository, built on first access from a single
 * FirebaseAuth and a single FirebaseFirestore handle that all of them share.
 */
package com.galsalix.app.di

import com.galsalix.app.data.repository.AdminRepository
import com.galsalix.app.data.repository.AuthRepository
import com.galsalix.app.data.repository.BoutiqueRepository
import com.galsalix.app.data.repository.CategorieRepository
import com.galsalix.app.data.repository.ChatRepository
import com.galsalix.app.data.repository.CommandeRepository
import com.galsalix.app.data.repository.FinanceRepository
import com.galsalix.app.data.repository.ProRepository
import com.galsalix.app.data.repository.ProduitRepository
import com.galsalix.app.data.repository.SocialRepository
import com.galsalix.app.data.repository.StorageRepository
import com.galsalix.app.data.repository.UserRepository
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

object AppContainer {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads still produce one instance;
     * Firebase must be initialized before any repository is first read.
     */
    private val auth by lazy { FirebaseAuth.getInstance() }
    private val db by lazy { FirebaseFirestore.getInstance() }

    val userRepository by lazy    { UserRepository(db) }
    /**
     * Reading this first also builds userRepository, so both end up sharing the same object.
     */
    val authRepository by lazy    { AuthRepository(auth, userRepository) }
    val categorieRepository by lazy { CategorieRepository(db) }
    val boutiqueRepository by lazy  { BoutiqueRepository(db, auth) }
    val produitRepository by lazy   { ProduitRepository(db, auth) }
    val commandeRepository by lazy  { CommandeRepository(db, auth) }
    val adminRepository by lazy     { AdminRepository(db) }
    /**
     * Takes only the auth handle, so first use does not touch Firestore.
     */
    val storageRepository by lazy   { StorageRepository(auth) }
    val chatRepository by lazy      { ChatRepository(db, auth) }
    val financeRepository by lazy   { FinanceRepository(db, auth) }
    val socialRepository by lazy    { SocialRepository(db, auth) }
    val proRepository by lazy       { ProRepository(db, auth) }
}
