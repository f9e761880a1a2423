package com.galsalix.app.ui.vendeur

/** Conditions Générales d'Utilisation — Vendeurs. */
val CGU_VENDEUR = """
CONDITIONS GÉNÉRALES DES VENDEURS — AllCongoMarkets (version 2026-11)

1. Inscription et autorisation
Toute boutique est soumise à l'autorisation préalable d'AllCongoMarkets. Le vendeur fournit des informations exactes (identité, téléphone, adresse, RCCM ou autorisation d'exercer lorsque l'activité l'exige : pharmacie, entreprise, minier, cabinet…). AllCongoMarkets peut refuser, suspendre ou fermer une boutique à tout moment en cas de manquement.

2. Produits
Le vendeur ne publie que des produits légaux, authentiques, conformes à leur description et disponibles. Sont interdits notamment : contrefaçons, médicaments sans autorisation, armes, produits volés ou dangereux. Chaque produit est vérifié avant publication.

3. Prix, commandes et livraison
Les prix affichés sont ceux payés par l'acheteur. Le vendeur traite chaque commande avec diligence, met à jour son stock et livre dans les délais annoncés. Toute commande payée doit être honorée ou remboursée.

4. Paiements et commission
Les paiements des acheteurs transitent par AllCongoMarkets. Une commission, fixée selon le forfait du vendeur, est retenue automatiquement sur chaque article vendu. Le solde est reversé au vendeur sur demande de retrait, après livraison confirmée.

5. Forfaits et publicités
Les forfaits payants (Pro, Classe C, B, A, S) et les publicités sont payés d'avance par virement bancaire et activés après réception. Ils ne sont pas remboursables, sauf erreur d'AllCongoMarkets.

6. Factures et certificats
Chaque vente donne lieu à une facture électronique envoyée à l'acheteur et à un certificat d'achat vérifiable. Le vendeur reste responsable de ses obligations fiscales.

7. Communication
Le vendeur échange avec les acheteurs via la messagerie AllCongoMarkets et s'interdit de détourner les ventes hors de la plateforme.

8. Données personnelles
Le vendeur n'utilise les données des acheteurs que pour exécuter les commandes.

9. Responsabilité
Le vendeur est seul responsable des produits qu'il vend. AllCongoMarkets agit comme intermédiaire technique.

10. Droit applicable
Les présentes conditions sont régies par le droit de la République Démocratique du Congo.
""".trimIndent()
